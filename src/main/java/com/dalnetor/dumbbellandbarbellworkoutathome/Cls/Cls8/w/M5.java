/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, and counts down 40 seconds as a number and a progress bar; when the count ends it moves
 * on to P6. Controls that interrupt the exercise set isPaused, and controls that leave it also set
 * isCanceled. The running CountDownTimer checks both flags on each tick and cancels itself,
 * keeping the last remaining milliseconds in timeRemaining so the continue button can start a
 * fresh timer from there. onStop and onStart use resumeOnStart to halt and later restart a
 * countdown that was running when the screen went out of view. A monthly subscription flag in a
 * private preferences file decides whether ads appear, while the default preferences decide
 * whether the whistle and spoken cues play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.DialogInfoClases8NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate. The click handlers that speak still find it set,
     * because clicks are delivered only after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick of whichever timer is running. When it is true the timer cancels
     * itself, so a pause takes effect at the next tick, within about 100 ms, not at the moment the
     * flag is set.
     */
    private  boolean isPaused = false;
    /**
     * Set when the screen is leaving for another exercise or for the routine menu. The continue
     * handler clears it together with isPaused.
     */
    private  boolean isCanceled = false;
    private int duration;
    /**
     * Holds the millisecond count from the last tick that ran while not paused. The continue
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was still running at that moment. onStart
     * reads it to decide whether to resume automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * These five values are filled once in onCreate. ejercicioNext is the name spoken when moving
     * forward to P6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    // Archivo de preferencias para las suscripciones
    public static final String PREF_FILE ="MyPrfDB";
    /**
     * The 0 mode is Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Leer si ha sido comprada la suscripción
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM){
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a missing subscription entry counts as
        // not subscribed.
        return  pref.getBoolean( SUBSCRIBE_ITEM, false);
    }

    //Guardar valor de la subscripcion en el dispositivo
    public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_ITEM, value);
        // commit writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        editor.commit();
    }

    //ADMOB
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The z39 string, description, asset name and video id select this exercise; z43 names the
        // exercise shown next.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        //Ocultando elemento no usados
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        // Imagen del ejercicio superior
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);

        // Titulo del ejercicio
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        //getting the gif image using InputStream
        try {
            // The whole asset is read into a byte array because GifImageView takes its frames
            // through setBytes. An IOException is caught, so the screen still opens, just without
            // the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Muestra informacion del ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Stops the GIF and sets isPaused so the timer cancels itself, then opens DetailActCls
        // with title, description, gif name and video id as extras. Because isPaused is already
        // true when this activity stops, onStop leaves resumeOnStart false, and the countdown
        // stays halted on return until continue is pressed.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                    i.putExtra("titulo", title);
                    i.putExtra("desc", description);
                    i.putExtra("gif", gif);
                    i.putExtra("video", video);
                    startActivity(i);
            }});

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length in seconds. It sets the timer's total and also scales the progress
        // bar value.
        duration =  Integer.parseInt("40"); // Numero de segundos del entrenamiento


        // Boton de informacion de las Clases con un Modal
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Muestra Dialog para dar mas informacion sobre las Clases
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8NoEquip DialogInfo = new DialogInfoClases8NoEquip(M5.this);
            }
        });


        //SUBSRIPCION
        // Verificar si el usuario compra la subscripcion para mostrar el banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other flags hold. When it is false, setUpBottomBanner loads an ad even if the
        // bi-yearly or yearly flag is set.
        boolean hasMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(hasMonthlySubscribed){
            mBottomBanner.setVisibility(View.GONE);
            boolean hasBIYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(hasBIYearlySubscribed){
                mBottomBanner.setVisibility(View.GONE);
                boolean hasYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(hasYearlySubscribed)mBottomBanner.setVisibility(View.GONE);
            }
        }else{setUpBottomBanner();}


        // Continuar con el tiempo del temporizados
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer starts from the last saved remaining time. The old timer is cancelled
                // first.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When a pause or exit has been requested, the timer cancels itself
                        // instead of updating. timeRemaining then keeps the value from the last
                        // tick that ran.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps the time left onto a 0 to 100 value. With a
                            // duration of 40, 25,000 ms left gives 25000 / 400 = 62.
                            int progress1 = (int)((millisUntilFinished)/(duration*10) );
                            progressBar.setProgress(progress1);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voz preference defaults to true, so the spoken cue plays when the setting
                // was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });

        // Pausar todo
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. Setting isPaused makes it cancel itself on its
                // next tick, after timeRemaining was last updated.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;

                
            }
        });
        
        // Boton left
        ImageView iv_left = findViewById(R.id.left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick. The
                // spoken cue joins the pausa string with this exercise's own name before P5
                // starts.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;
                    String encadenar = pausa + nombreEjer;
                    ttsManager.initQueue(encadenar);
                }
                Intent i = new Intent( M5.this, P5.class);
                startActivity(i);
                // Passing 0 for both animations switches screens with no transition. finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton right
        ImageView iv_right = findViewById(R.id.right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left button, but announces ejercicioNext and opens P6, the same
                // screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    String encadenar = pausa + nombreEjer;
                    ttsManager.initQueue(encadenar);
                }
                Intent i = new Intent( M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton cerrar
                ImageView salir = findViewById(R.id.buttonClose);
                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the exit confirmation and pauses. If the dialog is dismissed
                        // without exiting, isPaused stays true, so the user must press continue to
                        // resume.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }});

                //carga el dialog para compartir
                ImageView compartir = findViewById(R.id.buttonShare);
                compartir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pauses first because the share chooser covers the screen. It then sends
                        // a plain-text link through ACTION_SEND.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(sendIntent,"Share with"));
                    }
                });

        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the value falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, so onCountdownFinish and the
        // buttons can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(M5.this);
        // The product is computed in int and then widened to long: 40 * 1000 = 40,000 ms.
        long timeInMilliseconds = duration * 1000; // convierte de segundos a milisegundos
        // Ticks every 100 ms. The text shows whole seconds truncated toward zero, so 39,950 ms
        // displays as 39.
        countDownTimer = new CountDownTimer( timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress1 = (int)((millisUntilFinished)/(duration*10) );
                    progressBar.setProgress(progress1);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so one can be ready for the next exit through
        // the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        // Loads the first ad so it can be shown when the user leaves through the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the visible lifecycle. A countdown paused when the activity stopped
        // resumes here.
        gifImageView.startAnimation();
        // performClick runs the continue handler. That handler restarts the countdown from
        // timeRemaining, clears both flags and speaks the continue cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was running. A countdown the user had already paused is not
        // resumed automatically on return. The timer is cancelled directly because its ticks are
        // not needed to stop it here.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, which would close the screen, with the exit
        // confirmation, and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It empties the bar, plays the whistle when pito is on
     * (default true) and announces the next exercise when voz is on. It then replaces this screen
     * with P6 without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            String encadenar = pausa + nombreEjer;
            ttsManager.initQueue(encadenar);
        }
        startActivity(new Intent(this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Initialize BANNER ad
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID through addTestDevice.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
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
        // The banner is paused, resumed and destroyed together with the activity. The null checks
        // guard these lifecycle calls.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

     @Override
    public void onPause() {
        super.onPause();
         if (mBottomBanner != null){
             mBottomBanner.pause();
         }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
         if (mBottomBanner != null){
             mBottomBanner.destroy();
         }
    }

    /**
     * Builds a request tagged with DEVICE_ID and loads it into the shared interstitial. It is
     * called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation entirely inside its constructor. Being an inner
     * class, it reaches the activity's flags, ads and preferences directly.
     */
    private class DialogCerrarRutina {  //DIALOG PARA CERRAR LA RUTINA
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside touch. Like the two
            // close buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog_cerrar_rutina layout supply its own
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Volver a la Actividad principal
                    final Intent showActPrin = new Intent(getApplicationContext(), Cl8Act.class);
                    startActivity(showActPrin);

                    // Mostrar los anuncios
                    boolean hasMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(hasMonthlySubscribed){
                        boolean hasBIYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(hasBIYearlySubscribed){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Detener los metodos
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
