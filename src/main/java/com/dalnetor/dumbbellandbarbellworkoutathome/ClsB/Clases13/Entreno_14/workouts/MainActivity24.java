/*
 * Runs one timed exercise screen: onCreate shows the exercise name, an image and a GIF read from
 * assets, then starts a 35-second countdown whose ticks write the remaining seconds to a text view
 * and a progress bar. The pause, info, close, share and back actions set isPaused, and leaving for
 * the pause screen also sets isCanceled; each tick cancels the timer once either flag is set.
 * timeRemaining keeps the last ticked value, so the resume button can start a fresh timer from
 * there. Spoken cues follow the "voz" setting, and ads are skipped when the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The lifecycle hooks tie the GIF animation to onStart/onStop and the banner ad to
 * onResume/onPause/onDestroy, while onCreate wires every control and starts the first timer.
 */
public class MainActivity24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the first timer's length in milliseconds and as
     * the divisor that turns a tick's remaining time into progress.
     */
    private int duration;
    /**
     * Created in onCreate after the click listeners are registered; the listeners read it only
     * when clicked, and by then it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "voz" and "pito" switches; the subscription flags live in
     * the separate PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Read on every tick; once true, the running timer cancels itself at its next tick instead of
     * updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the pause screen or the exit button, so no later tick of
     * the running timer updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent running tick; the resume button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current; the resume button cancels and replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Filled in onCreate with this screen's exercise; the info button passes all four on to the
     * detail screen.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // Declare an instance of InterstitialAd
    private InterstitialAd mInterstitialAd;


    //GIF
    private GifImageView gifImageView;

    // Ads
    /** The view to show the ad. */
    private AdView mBottomBanner;

    // SharedPreferences Name
    public static final String PREF_FILE = "MyPrfDB";

    // Test Device Id
    // MUST UPDATE IT. Can find device id from logcat
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName  = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif   = "barra_m3_15.gif";
        ejercicioVideo =  "2kt9o2PNYZ0";

        TextView txtname = findViewById(R.id.titulo);
        txtname.setText(ejercicioName);

        ImageView imageFoto = findViewById(R.id.image);
        imageFoto.setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);

        // Carga el asset GIF desde la carpeta assets
        try {
            // The GIF is read whole into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened or read, the exception is swallowed and no GIF is set.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes); // Establece los bytes del GIF en el GifImageView
            gifImageView.startAnimation(); // Inicia la animación del GIF
        } catch (IOException ignored) {
        }


        // Captura las variables declaradas y las asigna a nuevas variables finales
        final String titulo = ejercicioName;
        // These final copies, with titulo above, snapshot the field values for the anonymous
        // listener below.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Pausing lets the running timer stop at its next tick while the detail screen is
                // open; the resume button restarts it from timeRemaining.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("35");


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity24.this);
            }
        });


        // ----------------- Subscribe ---------------------------------------------

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){//SubsActivity.monthlyId
            // A true monthly flag hides the banner whatever the nested biyearly and yearly flags
            // hold; a false one sends a banner ad request instead.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){//SubsActivity.biyearlyId
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//SubsActivity.yearlyId
                    mBottomBanner.setVisibility(View.GONE);
                }// End
            }// End

        } else {
            // Setup ad
            setUpBottomBanner();
        }// End

        //-----------------------------------------------------------------------------

        ImageView buttonSnooze = findViewById(R.id.continuar);
        // Both flags are cleared before the new timer starts, otherwise its first tick would
        // cancel it again.
        buttonSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer solo con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from writing to the same
                    // views.
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer; for example, with 12400 ms left the text
                // shows 12 and the bar gets 12400 / 350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Comenzar el nuevo CountDownTimer con el progressBar actual
                countDownTimer.start();

                // "voz" defaults to true, so cues are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String  ejercicioH = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioH);
                }// End
            }
        });


        // Pause button
        ImageView pausa = findViewById(R.id.pausa);
        // Only the flag is set here; the timer cancels itself on its next tick, and timeRemaining
        // keeps the last value for resuming.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String  ejercicioH = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioH);
                }// End

                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el progressBar y el CountDownTimer
                isPaused = true;
                // isCanceled as well as isPaused keeps every later tick of the running timer from
                // updating views while this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String  ejercicioH = getResources().getString(R.string.pausa);
                    String NombreEjercicio = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator, so any
                    // spacing must come from the string resource.
                    ttsManager.initQueue(ejercicioH + NombreEjercicio);
                }// End

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen instant, and
                // finish removes this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });


        // The skip control is removed from the layout, so there is no way to jump ahead from this
        // screen.
        ImageView buttonSkip = findViewById(R.id.right);
        // Establecer la visibilidad como GONE para eliminarlo de la vista
        buttonSkip.setVisibility(View.GONE);


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so creating it is all
                // that is needed.
                new DialogCerrarRutina(MainActivity24.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonSh = findViewById(R.id.buttonShare);
        buttonSh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The workout pauses while the share chooser is open and resumes only through the
                // resume button.
                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Both views must be set before countDownTimer.start() below, because every tick writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from its opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because finishing the countdown may speak through
        // it.
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        long timeValue = duration * 1000;
        countDownTimer = new CountDownTimer(timeValue, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0 to 100 by integer division: the divisor is 35 *
                    // 10 = 350, so 35000 ms gives 100, 17500 gives 50, and anything below 350
                    // gives 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling inside onTick stops this timer, so timeRemaining keeps the value
                    // from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // -------- Inter ads --------------------------------------
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Load ad when previous one gets closed
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // Requests a fresh ad after each close, so a later show has one loaded.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        // ------------- End interAd ------------------------------

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, even if the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /////////////////// ATRAS con boton atras de Android ////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and the workout stays paused while the
        // dialog is up.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation in its constructor; the close icon and the continue
     * button only dismiss it, leaving the workout paused until resume is tapped.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or an outside touch dismisses it without leaving the
            // workout.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){//SubsActivity.monthlyId
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){//SubsActivity.biyearlyId
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);//SubsActivity.yearlyId
                        }// End

                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps any remaining tick from touching the views after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    private void onCountdownFinish() {
        // Ends the exercise: empties the bar, shows the end text, stops the GIF, then plays the
        // whistle if "pito" is set and speaks the end text if "voz" is set; both settings default
        // to true.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }// End

        if (sharedPref.getBoolean("voz", true)) {
            String  ejercicioH = getResources().getString(R.string.end);
            ttsManager.initQueue(ejercicioH);
        }// End
    }

    private void requestNewInterstitial() {
        // The request names DEVICE_ID as a test device, and the same kind of request is used for
        // the banner.
        AdRequest adRequests = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequests);
    }

    private void setUpBottomBanner() {
        // Request test ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Load test ads
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // View ads
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // The banner is paused and resumed along with the activity; the null check covers a
            // view that was never found.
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
        // countDownTimer is assigned in onCreate before it starts, so it is set here; cancelling
        // stops ticks once the views are gone.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
