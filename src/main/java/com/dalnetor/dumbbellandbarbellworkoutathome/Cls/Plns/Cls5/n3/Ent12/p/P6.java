/*
 * Runs one timed exercise step of a workout routine. onCreate fills in the exercise title, GIF and
 * detail link, then starts a 40-second countdown that updates a text timer and a progress bar.
 * When the countdown ends, it plays an optional whistle, optionally speaks the exercise name and
 * moves on to M6. The pause, continue, previous, next, close, info and share controls all share
 * the isPaused and isCanceled flags and the saved timeRemaining. A paused countdown is rebuilt
 * from timeRemaining when play resumes. Banner and interstitial ads load unless the stored
 * subscription flags turn off the banner or the close-routine interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It sets both the timer's start value and the divisor that turns
     * milliseconds into progress-bar units.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Checked on every tick. Once it is true, the running timer cancels itself on its next tick
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions so that any timer still ticking stops. The
     * continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown. The continue button builds its new timer
     * from this value, so a resumed countdown starts where the display stopped.
     */
    private long timeRemaining = 0;
    /**
     * Holds the timer that is running now. It is replaced each time play resumes, so onStop and
     * the continue button cancel only the latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was halted by leaving the screen, so that onStart can
     * resume it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the "pito" and "voz" sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    // -----------------------Remove ads------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Both helpers open the same file through the application
        // context.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    /**
     * Reads a stored subscription flag. Any id never saved counts as false, which means not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes to disk synchronously before returning, so a read made right after sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean newValue) {
        getPreferenceEditObject().putBoolean(itemId, newValue).commit();
    }
    // -----------------------Remove ------------------------

    // -----------------------Test--------------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // -----------------------Test--------------------------

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The screen is locked to portrait before the layout is inflated.
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info icon pauses the animation and countdown before the info dialog opens. The
        // countdown only restarts through the continue button.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno12 dialogInfoClases5Nivel3Entreno12 = new DialogInfoClases5Nivel3Entreno12(P6.this);
            }
        });
        // ---------------------Titulo Ejercicio-------------------
        ejercicio0Name = getResources().getString(R.string.z38);
        // ejercicio0Name is not shown here. It is only spoken when the previous-exercise button is
        // pressed.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // ---------------------Titulo Ejercicio-------------------
        // ---------------------Cargar GIF-------------------------
        InputStream is;
        // The GIF is read from the assets folder into a byte array and handed to the view. If an
        // IOException occurs, the catch block does nothing and the screen continues without an
        // animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }
        // ---------------------Cargar GIF-------------------------

        // ---------------------Contador de Ejercicios-------------
        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        // The exercise-progress icon for this step is tinted red with SRC_IN, so only its shape
        // takes the color.
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // ---------------------Contador de Ejercicios-------------

        // ---------------------Cargar Image-----------------------
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // ---------------------Cargar Image-----------------------

        // ---------------------Ir a Detalle-----------------------
        final String titu = ejercicioName;
        // These final locals capture the four values for the click listener, which sends them as
        // the "titulo", "desc", "gif" and "video" extras.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // ---------------------Ir a Detalle-----------------------

        // -----------------------Inicializar mBottomBanner------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The later biyearly and yearly
        // reads can only hide it again. When the monthly flag is false, a banner ad is requested.
        boolean isUnlocked = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isUnlocked){
            mBottomBanner.setVisibility(View.GONE);
            isUnlocked = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isUnlocked){
                mBottomBanner.setVisibility(View.GONE);
                isUnlocked = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isUnlocked){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        // -----------------------Inicializar mBottomBanner------------------------

        // ---------------------Nombre Pausa-----------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // ---------------------Nombre Pausa-----------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 40 seconds, so millisInFuture below is 40,000 ms.
        duration = Integer.parseInt("40");

        // ---------------------Inicializar Resto----------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P6.this);
        // Ticks every 100 ms. Progress is milliseconds divided by duration*10: at 40,000 ms it is
        // 40,000/400 = 100, and at 20,000 ms it is 50, so the bar runs from 100 down to 0.
        long millisInFuture = 1000*duration;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Integer division truncates. For example, 12,900 ms shows "12" and gives
                    // progress 12,900/400 = 32.
                    int total = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(total);
                    timeRemaining = millisUntilFinished;
                }
                else { cancel(); }
            }

            // The sound options read true when never set, so by default both the whistle and the
            // spoken name play before the switch to M6.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) { /* verificar opción de pito */
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { /* verificar voz nombre */
                        String nombre = ejercicioName;
                        ttsManager.initQueue(nombre);
                    }
                progressBar.setProgress(0);
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task with the
                // same affinity, so back does not return to this step.
                finishAffinity();
            }
        }.start();
        // ---------------------Inicializar Resto----------------

        // ---------------------Cerrar Rutina----------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close button opens the confirm dialog. Dismissing the dialog leaves the countdown
        // paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // ---------------------Cerrar Rutina-------------------

        // ---------------------Compartir-----------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        // ---------------------Compartir-----------------------

        // ---------------------Continuar Resto----------------
        ImageView buttonPlay = findViewById(R.id.continuar);
        // Resume works by making a new timer from timeRemaining, because a timer cancelled by a
        // paused tick cannot be restarted. If pressed before any tick has run, timeRemaining is
        // still 0 and the new timer ends at once.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true))
                {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The current timer is cancelled before it is replaced, so two timers never write
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int total = (int)(millisUntilFinished / (duration*10));
                            progressBar.setProgress(total);
                            timeRemaining = millisUntilFinished;
                        }
                        else { cancel(); }
                    }
                    // Like the first timer's finish, this one checks "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { /* verificar opción de pito */
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P6.this, M6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // ---------------------Continuar Resto----------------

        // ---------------------Poner En Pausa---------------
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer itself stops on its next tick, at most 100 ms
        // later, and timeRemaining keeps the last value shown.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String atras = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(atras);
                }
            }
        });
        // ---------------------Poner En Pausa---------------

        // ---------------------Ir Ejercicio Anterior--------
        ImageView buttonLeft = findViewById(R.id.left);
        // Both flags are set before leaving so that the running timer cancels on its next tick
        // instead of updating a finishing screen.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Going back speaks ejercicio0Name, then starts M5 and finishes only this
                    // activity.
                    String atras = ejercicio0Name;
                    ttsManager.initQueue(atras);
                }
                Intent i = new Intent(P6.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // ---------------------Ir Ejercicio Anterior----------

        // ---------------------Ir Ejercicio Siguiente---------
        ImageView buttonRight = findViewById(R.id.right);
        // Skipping forward speaks this step's name and starts M6, as a finished countdown does,
        // but calls finish() rather than finishAffinity().
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent i = new Intent(P6.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // ---------------------Ir Ejercicio Siguiente---------

        // -----------------------Inicializar mInterstitialAd------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a loaded ad is ready
        // for the next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so by the time the exit button calls show() an ad may
        // already be loaded.
        requestNewInterstitial();
        // -----------------------Inicializar mInterstitialAd------------------------
    }

    /**
     * onStart runs after onStop when the user returns. If the countdown had been running, a
     * simulated continue-button click rebuilds the timer and, when "voz" is on, also speaks the
     * continue phrase.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * The countdown is saved for resume only if it was actually running. A countdown the user had
     * already paused stays paused on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * The back key opens the same close-routine dialog as the close button instead of leaving the
     * screen, and it pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor does all the work: it builds the dialog, wires its three buttons and shows
     * it. Callers keep no reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside the dialog or the back key dismisses it, just like the close and
            // continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit closes the routine's activities, opens C5N3E12, and shows the interstitial only
            // when the monthly flag is false. The biyearly and yearly reads do not change that
            // choice.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                    boolean isUnlocked = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isUnlocked){
                        isUnlocked = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isUnlocked){
                            isUnlocked = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so that a tick arriving after exit does not
                    // touch the views.
                    isCanceled = true;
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

    // -----------------------Carga Ads------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity. The null checks guard against a
        // layout without the banner view.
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
        // The banner is destroyed with the activity, so its resources are released when the screen
        // goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * This runs only for users without the monthly flag. Both listener callbacks are empty, so
     * loading adds no extra behavior.
     */
    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID with addTestDevice before they are built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Builds a fresh request for every load. onCreate calls it once, and the interstitial's close
     * listener calls it after each showing.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    // -----------------------Carga Ads------------------------
}
