/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF read from assets and
 * a 35-second countdown with a text readout and a progress bar. It also wires play, pause, back,
 * close, info and share controls. Pause and resume share three fields: the pause and cancel flags
 * make the running timer stop itself on its next tick, and timeRemaining lets play build a fresh
 * timer from where the last one stopped. Spoken cues and the end whistle follow the "voz" and
 * "pito" flags in default preferences. Banner and interstitial ads are skipped when the monthly
 * subscription flag is set in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Both progressBar and textView are assigned near the end of onCreate, after the listeners
     * that use them are attached; this is enough because the timer ticks only after start.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Default app preferences holding the "voz" and "pito" switches, which are read with true as
     * default. They are not the subscription file behind PREF_FILE.
     */
    private SharedPreferences sharedPref;

    String ejercicioGif, ejercicioDesc, ejercicioName, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; the timers multiply it by 1000 for milliseconds and by 10 for
     * the progress divisor.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value written by onTick. The play button restarts from here, so a
     * pause keeps the position reached at the last tick before it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;


    //Adview Bottom Banner
    private AdView mBottomBanner;
    /**
     * Registered through addTestDevice on every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //SharedPreference file name holding the subscribed state
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags stay inside this app's private
     * preference file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so the user counts as not subscribed and ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }

    /**
     * commit writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String keyFlag,boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(keyFlag,value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView rutinaTitulo = (TextView) findViewById(R.id.titulo);
        rutinaTitulo.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies that the info click listener captures and passes as intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejerInfo = (LinearLayout)findViewById(R.id.info);
        ejerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here makes the running timer cancel itself on its next tick. The timer
                // stays stopped after DetailActCls returns, until play is pressed.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent i = new Intent(MainActivity24.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer24);
        imagenEjercicio.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives a 35000 ms countdown and a progress divisor of 350.
        duration = Integer.parseInt("35") ;

        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built and shown by its constructor; isPaused stays true
                // afterwards, so the countdown only resumes through play.
                new DialogInfoClase16(MainActivity24.this);
            }
        });

        //Adview Bottom Banner
        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);

        //Hide Ad if user subscribed else show Ad
        //For Monthly
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //Hide banner Ad bottom
            mBottomBanner.setVisibility(View.GONE);

            //For BiYearly
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //Hide banner Ad bottom
                mBottomBanner.setVisibility(View.GONE);

                //For Yearly
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //Hide banner Ad bottom
                    mBottomBanner.setVisibility(View.GONE);

                }
            }


        }else{
            setUpBottomBanner();
        }

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Inicia la cuenta regresiva desde el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time. Example: paused at 12400 ms, the readout
                // resumes at 12 and progress at 12400/350 = 35.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la interfaz de usuario mientras la cuenta regresiva está en curso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps milliseconds left onto 0 to 100: 35000/350 =
                            // 100 at the start, 17500/350 = 50 at the halfway point.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Si se ha pausado o cancelado, detiene la cuenta regresiva
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but every click arrives after
                    // onCreate has finished, so it is set by then.
                    ttsManager.initQueue(prepare);
                }
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String rest = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rest);
                }

                // Only the flag is set; the timer notices it on its next tick, calls cancel, and
                // leaves timeRemaining at that tick's value.
                isPaused = true; // Cambia la variable para indicar que se ha pausado el temporizador
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick; finish then ends
                // this screen, and onDestroy cancels the timer as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator before
                    // being spoken.
                    ttsManager.initQueue(pause+ejer);
                }

                Intent i = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView nextButton = (ImageView) findViewById(R.id.right);
        // The forward control is hidden, so leaving through left, which opens Pause_24, or through
        // the close dialog is the only way on from this exercise.
        nextButton.setVisibility(View.GONE);

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina cuadroDialogoCerrar = new DialogCerrarRutina(MainActivity24.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so as the value falls from 100 the fill shrinks
        // from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializa el objeto TTSManager aquí
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = (duration * 1000);

        // First timer, started as soon as the screen is built. Its tick logic matches the play
        // button's timer: it stops itself when paused or cancelled and records the time left.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza la interfaz de usuario mientras la cuenta regresiva está en curso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {

                    // Si se ha pausado o cancelado, detiene la cuenta regresiva
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a loaded ad can be ready
        // for the next exit through the close dialog.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Restarts the GIF whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, and leaving happens
        // only through that dialog's exit button.
        DialogCerrarRutina cuadroDialogoCerrar = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish. It sets the bar to 0 and shows the end text, because the
     * last tick can leave a small non-zero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Reproduce el sonido de finalización solo si el sonido 'pito' está habilitado
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Reproduce la voz de finalización solo si la voz está habilitada
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }


    /**
     * Called once from onCreate and again after each close, so only one load request per cycle is
     * made here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthly subscription flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume(){
        super.onResume();
        // Guarded by null checks, like onPause and onDestroy, before forwarding lifecycle calls to
        // the banner.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here keeps onTick and onFinish from updating views or speaking after the
        // activity has been destroyed; countDownTimer is always set in onCreate.
        countDownTimer.cancel();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Confirmation dialog for leaving the workout. Only the constructor does work: it builds,
     * wires and shows the dialog, and the instance is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a back press or an outside tap closes the dialog; like the close
            // icon and continue, this leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Find view by ID
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The routine screen is started before this activity finishes, so the user
                    // lands there instead of on whatever screen was below.
                    startActivity(new Intent(getApplicationContext(),ClaseB_16Activity.class ));

                    //Hide Ad if user subscribed else show Ad
                    //For Monthly
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        //For BiYearly
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            //For Yearly
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }


                    }else {
                        // The interstitial is shown only for users without the monthly flag, the
                        // same rule that controls the banner.
                        mInterstitialAd.show();

                    }
                    // This stops the timer on its next tick even if it was running; onDestroy
                    // cancels it after finish.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog; isPaused stays true, so the user restarts
                    // the countdown with play.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
