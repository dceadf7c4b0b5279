/*
 * Runs one timed exercise of a workout sequence. It shows the exercise name and an animated GIF
 * from assets, counts down 40 seconds on a text label and a progress bar, then plays a whistle and
 * a spoken cue if those preferences are on, and opens M8. The pause, continue, info, share, close,
 * previous and next controls all steer the countdown through the shared isPaused and isCanceled
 * flags, which the running timer checks on each tick. Continue builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to stop the timer while hidden and
 * restart it later. A banner ad loads only when the monthly subscription flag is false, and an
 * interstitial is preloaded and reloaded after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {


    /**
     * Countdown length in seconds. onCreate sets it to 40, and both timers use it to turn
     * remaining milliseconds into progress.
     */
    private int duration;
    /**
     * Spoken when the previous control opens M7.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created in onCreate before the first timer starts, so every later voice cue can queue speech
     * on it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Set by every control that stops the countdown. The running timer reads it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Together with isPaused it keeps onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from this value, so
     * the restart can lag the true time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed, so onStop cancels whichever timer was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was really running, so onStart restarts it without the
     * user pressing continue.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the same file named by PREF_FILE in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * Reads a subscription flag. A missing key reads as false, so the user counts as unsubscribed
     * until a flag is stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        boolean returnValue = pref.getBoolean(key, false);
        return returnValue;
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//ORIENTACION VERTICAL
        setContentView(R.layout.activity_clase_ejercicio);


        // The info icon stops the GIF and raises isPaused, so the countdown cancels on its next
        // tick. The dialog is built with this activity as its context and is not kept.
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno16 dialogPOPINFO = new DialogInfoClases6Nivel3Entreno16(P8.this);
            }
        });


        // These values pick the exercise this screen shows. The GIF value is an asset file name,
        // and the video value is passed on untouched to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";



        //EJERCICIO NAME
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        //EJERCICIO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory before handing it to the view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // without the gif the screen goes on unanimated
        }


        //ICONO EJERCICIOS
        ImageView ejer = (ImageView) findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        //COLOR TINY ICONO EJERCICIOS
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);

        //IMAGE LOGO
        ImageView imageNumer = (ImageView) findViewById(R.id.image);
        imageNumer.setImageResource(R.drawable.clases_06);

        //IMAGE i
        final String titu =  ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout texti = (LinearLayout) findViewById(R.id.info);
        texti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values under the keys "titulo", "desc",
                // "gif" and "video". isPaused is already true when this screen stops, so onStop
                // arms no resume, and the timer stays stopped on return until continue is pressed.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video",v);
                startActivity(intent);

            }
        });


        // Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and is loaded only when it is
        // false. The nested checks hide it again and change nothing else.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        //TEXTO EJERCICIO
        TextView pause = (TextView) findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration comes from this literal, giving 40 seconds.
        String d = "40";
        duration = Integer.parseInt(d);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar so that it empties from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 gives 40000 ms.
        long v1 = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(v1, 100){

            //Despues de X tiempo se instancia el siguiente screen
            public void onTick(long millisUnitFinished) {

                // Pausing works by setting the flags and letting the timer cancel itself on its
                // next tick, at most 100 ms later.
                if(isPaused || isCanceled){
                    cancel();
                }else{

                    // Whole seconds, rounded down: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUnitFinished/1000));
                    // The divisor is duration × 10 = 400, so 40000 ms maps to 100, 20000 ms to 50
                    // and 399 ms to 0.
                    int div = (int) (millisUnitFinished / (duration * 10));
                    int progress = div;
                    progressBar.setProgress(progress);

                    timeRemaining = millisUnitFinished;

                }

            }

            public void onFinish() {

                // "pito" and "voz" default to true, so the whistle and voice play unless they have
                // been turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    // call play Whistle
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    String intro = ejercicioName;
                    ttsManager.initQueue(intro);

                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M8 does not return here.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // SI USO ESTA LINEA NO PRESENTA ANIMACION
                finishAffinity();

            }
        }.start();




        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Continue speaks its cue, restarts the GIF, clears both flags and starts a new timer for
        // the time that was left.
        ImageView continar = (ImageView) findViewById(R.id.continuar);
        continar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String intro = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(intro);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, a pause at 23450 ms left restarts a 23450 ms timer, which shows 23
                // and progress 58 on its first tick.
                final long v1 = timeRemaining;

                // The old timer is cancelled first. Otherwise two timers could both reach onFinish
                // and open M8 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(v1, 100){

                    public void onTick(long millisUnitFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else{

                            textView.setText(String.valueOf(millisUnitFinished/1000));
                            // Uses the full 40-second duration as its scale, so the bar continues
                            // from where it stopped instead of refilling.
                            int div = (int) (millisUnitFinished / (duration * 10));
                            int progress = div;
                            progressBar.setProgress(progress);

                            timeRemaining = millisUnitFinished;
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // call play Whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String intro = ejercicioName;
                            ttsManager.initQueue(intro);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });


        // Pause only raises the flag and speaks. The timer stops itself on its next tick, and
        // timeRemaining keeps the last unpaused value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String intro = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(intro);

                }

            }
        });



        ImageView previuos = (ImageView) findViewById(R.id.left);
        previuos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from arming a resume as this
                // screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String intro = ejercicio0Name;
                    ttsManager.initQueue(intro);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next does the same as previous but opens M8, the same screen the countdown opens
                // when it ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String intro = ejercicioName;
                    ttsManager.initQueue(intro);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded(); //Chequea si hay anuncios que mostrar


        // Each time an interstitial closes, the next one is requested, so a loaded ad is normally
        // ready for the exit path.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load while the exercise runs.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the full continue handler, including its voice cue and the fresh
            // timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A screen that is already
        // paused or leaving stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * A confirmation dialog for leaving the routine. It is built and shown inside its constructor,
     * so creating it is all callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or an outside touch. Like the close and
            // continue buttons, this leaves the countdown paused until the continue icon is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears this task and opens the routine screen. The interstitial is shown
                    // only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as leaving, so onStop does not arm a resume.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly. It pauses the countdown and asks for confirmation
        // first.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * banner ad
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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

    // Called when leaving the activity
    @Override
    public void onPause() {

        super.onPause();
        // The banner is created in onCreate even for subscribers, since it is only hidden, so it
        // is paused, resumed and destroyed in every case.
        if (mBottomBanner != null) {

            mBottomBanner.pause();
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {

            mBottomBanner.resume();
        }

    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }

    }

    /**
     * Registered as a test device on both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test



    /**
     * Called once at creation and again after each interstitial closes.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }





}
