/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF, runs a 10-second countdown with a progress bar, and plays whistle and voice cues that the
 * default preferences switch on or off. onCreate wires the controls and starts the first timer.
 * The timer callbacks and the buttons share isPaused, isCanceled and timeRemaining: pausing only
 * sets a flag, and continuing builds a new timer from the last remaining time. A finished timer or
 * the right arrow opens M5, the left arrow opens M4, and leaving through the exit dialog opens
 * C4N1E4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /////////////////////////////////////////////////////////////////
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /////////////////////////////////////////////////////////////////
    private int duration ;
    /**
     * Default preferences, assigned in onCreate. The "pito" (whistle) and "voz" (voice) switches
     * are read from here, and both count as on when they were never saved.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    ///////////////////////////////////////////////////////
    public static final String PREF_FILE = "MyPrfDB" ;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Loaded only when the monthly subscription flag is false; otherwise it is hidden and never
     * loaded, though the lifecycle methods below still forward to it.
     */
    private AdView mBottomBanner ;

    /////////////////////////////////////////////////////////////////
    private TTSManager ttsManager = null;
    /////////////////////////////////////////////////////////////////
    private boolean isPaused = false;
    /////////////////////////////////////////////////////////////////
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. Continuing
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time continuar is pressed. The old instance is cancelled
     * first, so two timers never tick together.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a live countdown, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    /////////////////////////////////////////////////////////////////

    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own file, PREF_FILE, opened in mode 0 (private),
        // separate from the default preferences used for the cue switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);

    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // forzar vista vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // forzar vista vertical
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        // Boton info
        ImageView info_button = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown by flag before the info dialog opens. Nothing
        // here resumes it; the user must press continuar.
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(P5.this);
            }
        });
        // Boton info
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        //////////////////////////////////////////////////////////////////////////////////////////////
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //////////////////////////////////////////////////////////////////////////////////////////////
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory. If the asset cannot be opened, the view stays
        // without animation and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        //////////////////////////////////////////////////////////////////////////
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //////////////////////////////////////////////////////////////////////////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        //////////////////////////////////////////////////////////////////////////
        final String titulo1 = ejercicioName;///// Nombre de la Rutina en el ImageButton
        final String desc1 = ejercicioDesc;///// Descripción de la Rutina
        final String gif1 = ejercicioGif;///// Nombre del Gif en el fichero de assets
        final String video1 = ejercicioVideo;///// Id del Video de Youtube
        //////////////////////////////////////////////////////////////////////////
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true here, so when this activity stops under the detail
                // screen, onStop does not schedule an automatic resume.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);/////////////////////////////
                intent.putExtra("desc", desc1);/////////////////////////////
                intent.putExtra("gif", gif1);/////////////////////////////
                intent.putExtra("video", video1);/////////////////////////////
                startActivity(intent);
            }
        });
        //////////////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. The nested biyearly and yearly
        // checks apply the same GONE again and change nothing else.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner(); // google admob
        }
        //////////////////////////////////////////////////////////////////////////
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        ///////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 10 seconds, so millisInFuture below is 10 × 1000 =
        // 10,000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ///////////////////////////////////
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);
        ///////////////////////////////////
        long millisInFuture = duration  * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, exit and the arrow buttons only set flags, and the next tick, at most 100
                // ms later, sees them and cancels. Until then this branch keeps timeRemaining in
                // step.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full duration. With duration 10 the divisor
                    // is 100, so 7,300 ms left gives 73. The text above shows 7300 / 1000 = 7,
                    // since integer division truncates.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference is missing.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String sn_entspannen = ejercicioName;
                    ttsManager.initQueue(sn_entspannen);
                }
                progressBar.setProgress(0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so pressing back in M5 cannot return to this countdown.
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //////////////////////////////////////////////////////////////////////////
        // Boton cerrar
        ImageView close_button = findViewById(R.id.buttonClose);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses only by flag. Choosing continue or the close icon in the dialog leaves
                // the countdown paused until continuar is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Boton cerrar
        // Boton compartir
        ImageView share_button = findViewById(R.id.buttonShare);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Boton compartir
        // Boton continuar
        ImageView continuar_button = findViewById(R.id.continuar);
        continuar_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue, and it also runs when onStart resumes through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String mystring = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mystring);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If continuar is pressed while a timer is still live, that timer is cancelled
                // here; otherwise both would tick and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not the full duration. After pausing at 7,300 ms, the
                // new timer runs 7,300 ms, and the bar continues at 73 because progress still
                // divides by the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }


                    // Same end of exercise as the first timer: optional whistle and name cue, then
                    // M5 with no transition animation, closing the activities below via
                    // finishAffinity.
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String repsy = ejercicioName;
                            ttsManager.initQueue(repsy);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Boton continuar
        //////////////////////////////////////////////////////////////////////////
        // Boton pausa
        ImageView pausa_button = findViewById(R.id.pausa);
        pausa_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer itself. The flag causes the next tick to cancel it,
                // and timeRemaining keeps the last value a live tick stored.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mystring = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mystring);
                }
            }
        });
        // Boton pausa
        //////////////////////////////////////////////////////////////////////////
        // Boton FlechaIzquierda
        ImageView FlechaIzquierda_button = findViewById(R.id.left);
        FlechaIzquierda_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags, so any pending tick cancels the timer and onStop does not
                // schedule an automatic resume after this activity is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, loaded in onCreate from R.string.z39, instead of this
                    // exercise's name. Then it opens M4 and closes only this activity.
                    String sn_entspannen = ejercicio0Name;
                    ttsManager.initQueue(sn_entspannen);
                }
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Boton FlechaIzquierda
        //////////////////////////////////////////////////////////////////////////
        // Boton FlechaDerecha
        ImageView FlechaDerecha_button = findViewById(R.id.right);
        FlechaDerecha_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like onFinish, but with no whistle and finish() instead of finishAffinity, so
                // activities below this one stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_entspannen = ejercicioName;
                    ttsManager.initQueue(sn_entspannen);
                }
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Boton FlechaDerecha
    }

    ////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by running continuar's click handler, which speaks the resume cue and builds
            // a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a live countdown. A countdown the user already paused or canceled stays as
        // it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, so onFinish cannot open M5 while this
            // activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    ////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back opens the exit dialog and pauses the countdown
        // by flag.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * The constructor builds and shows the dialog, and the object is not kept. Its buttons reach
     * the activity's isCanceled flag and navigation methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and continue only dismiss the dialog. Resuming still needs
                    // the screen's continuar button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first means the coming onStop leaves resumeOnStart false,
                    // and any pending tick cancels the timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N1E4.class));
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
    //////////////////////////////////////////////////////////////////////

    ///////////////////  GOOGLE ADMOB BANNER ANCHOR /////////////////

    private void setUpBottomBanner() {

        // The request is built with addTestDevice(DEVICE_ID) before loadAd sends it.
        AdRequest adRequest = new AdRequest.Builder()
                // for test ads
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy steps to the banner so the ad follows
        // this activity's lifecycle.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources once the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


/////////////////// GOOGLE ADMOB BANNER ANCHOR /////////////////


}
