/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name, a looping gif
 * read from assets and a 40-second countdown in a text view and progress bar, and passes prompt
 * text to ttsManager when the "voz" setting allows. Every timer tick reads the shared isPaused and
 * isCanceled flags. Pausing only sets a flag, so the running timer cancels itself on its next
 * tick, and continuing builds a new timer from the saved timeRemaining. The back arrow opens P10,
 * while the forward arrow and a finished countdown both open P11, and this screen finishes in each
 * case. Subscribers see no bottom ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * ejercicioNext is appended to spoken prompts when moving on to P11, and ejercicioName when
     * going back to P10.
     */
    String ejercicioName, ejercicioNext;
    /**
     * All three are passed to DetailActCls. ejercicioGif is an asset file name opened with
     * getAssets().
     */
    String ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 40 in onCreate. The first timer runs duration * 1000 =
     * 40000 ms, and each tick divides by duration * 10 to get the progress value.
     */
    private int duration;
    /**
     * Default preferences that hold the "voz" and "pito" switches, both read as true when absent.
     * The subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or covers the timer. A timer that sees it on a tick cancels
     * itself, keeping the last timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is being left (back, forward or exit), so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick. The continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it. A step the user
     * paused by hand stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    //admobBanner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //menuInApp
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for an item never saved, so the ad banner is shown until a flag is stored as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //info dialog
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the timer before opening the info dialog. The user resumes with
        // the continue button.
        info.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(M10.this);
            }
        });


        //------------------------------------------------------------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ejercicioNext = getResources().getString(R.string.z33);



        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //gif to view
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole gif into memory for GifImageView. An IOException is caught and ignored,
        // so the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // gitf to view



        //herramientas
        String titu = ejercicioName;
        // These copies are effectively final locals, so the anonymous click listener below can
        // capture them.
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);
        //herramientas

        //Detalle 1
        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        ll.setOnClickListener (new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Starting the detail screen triggers onStop. Because isPaused is already true, no
                // resume is scheduled, and the user must tap continue on return.
                Intent Intent = new Intent (M10.this, DetailActCls.class );
                Intent.putExtra( "titulo", titu);
                Intent.putExtra( "desc", des);
                Intent.putExtra( "gif", g);
                Intent.putExtra( "video", v);
                startActivity(Intent);

            }
        });
        //Detalle 1



        // Sharedpreferences initilize
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        duration = Integer.parseInt("40");


        //admobBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. Only when all three are false
        // is an ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
//end admobBanner

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause. Clearing both flags before building the new timer means its
        // ticks are not cancelled at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Start countdown timer
                if (countDownTimer != null) {
                    // Cancels the old timer, which is normally already stopped by a paused tick,
                    // so two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration. For example, pausing at
                // 23400 ms resumes a 23400 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400. So 40000 ms gives 100, 20000 ms
                            // gives 50, and 399 ms gives 0.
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

                if (sharedPref.getBoolean("voz", true)) {
                    String contiene = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contiene);
                }
            }
        });

        // Pausa the countdown timer
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets isPaused. The running timer stops itself on its next tick, at most about 100
        // ms later, and keeps timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String contiene = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contiene);
                }
                isPaused = true;
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Both flags are set before finish(), so the old timer cancels on its next tick
                // and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean( "voz", true)) {
                    String contiene = getResources().getString(R.string.pausa);
                    contiene += ejercicioName;
                    ttsManager.initQueue(contiene);
                }

                // overridePendingTransition(0, 0) switches screens with no animation.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){

                // Mirrors the back arrow but goes to P11 and announces the next exercise name, the
                // same path onCountdownFinish takes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean( "voz", true)) {
                    String contiene = getResources().getString(R.string.pausa);
                    contiene += ejercicioNext;
                    ttsManager.initQueue(contiene);
                }

                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The timer stays paused while the dialog is open. Dismissing it does not restart
                // the timer, so the continue button is needed.
                new DialogCerrarRutina(M10.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        //compartir con amigos // share firends //frenden teilen
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the step and sends a plain-text link through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String str = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,str);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Text to speech
        ttsManager = new TTSManager();
        // Initialised before any click can call initQueue on it.
        ttsManager.init(this);

        // Start countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100L) {
            // The first timer is created after textView and progressBar are assigned, because its
            // ticks write to both.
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


    }

    // para los gif
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart does not resume a second time.
        // performClick runs the continue handler, which restarts the gif, the timer and the
        // prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // para los gif
    @Override protected void onStop() {
        super.onStop();
        // Runs only while the timer is actually counting, so leaving the app mid-step pauses it
        // and onStart resumes it later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It shows the exit dialog and pauses, and only the
     * dialog's exit button ends the routine.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called when a timer reaches zero. It clears the bar, then may play the whistle and pass the
     * next-exercise prompt before moving to P11.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);

        // Play the whistle if enabled
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean( "voz", true)) {
            String contiene = getResources().getString(R.string.pausa);
            contiene += ejercicioNext;
            ttsManager.initQueue(contiene);
        }

        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // admobBanner
    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID, so requests from that device get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    // admobBanner
    @Override public void onResume() {
        // The banner may be hidden and never loaded for subscribers, but the view still exists, so
        // these calls are still made on it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // admobBanner

    //Dialog cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor. Creating the object is enough, and no
         * reference is kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or the back key dismisses it, which leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Marks the step as cancelled before leaving, so onStop does not arrange a
                    // resume.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the same task. The
                    // routine screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }
    //Dialog cerrar rutina



}
