/*
 * Runs one timed exercise step of a workout. It shows the exercise's GIF and title, counts down 35
 * seconds with a progress bar, then hands off to M4. The countdown is steered by the shared
 * isPaused and isCanceled flags: pause, info, share and close only set isPaused, the timer's next
 * tick cancels itself, and the continue button builds a new timer from the saved timeRemaining.
 * onStop and onStart use the same path to suspend and resume a running countdown. Banner and exit
 * interstitial ads are skipped when the stored monthly subscription flag is set, and the whistle
 * and voice cues follow the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.DialogInfoClases6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Of these, ejer11 to ejer15 are looked up in onCreate only to be hidden.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every action that halts the countdown; the running timer sees it on its next 100 ms
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; besides stopping ticks, it keeps onStop from marking
     * the countdown for resume.
     */
    private boolean isCanceled = false;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags, apart from the default
     * preferences read for the audio options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait prevents rotation from recreating the activity, which would restart the
        // countdown from 35.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        //TODO MAS INFORMACION CLASES

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing resumes the countdown when this dialog closes; the user has to press
                // continue.
                new DialogInfoClases6Nivel2Entreno7(P4.this);
            }
        });

        //TODO RECIBIMOS DATOS DEL EJERCICIO

        final int ejercicioDuracion = 35;
        // Name spoken when the user steps back to M3.
        ejercicio0Name = getResources().getString(R.string.z32);

        //TODO Z38

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //TODO CAMBIO DE IMAGENES

        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //TODO CARGAMOS DATOS EJERCICIOS

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view; on an IOException
        // the view stays without animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //TODO CAMBIAR COLOR PUNTITOS

        ImageView ejer4 = findViewById(R.id.ejer4); ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the fourth marker red, keeping the icon's shape.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image); image.setImageResource(R.drawable.clases_06);

        //TODO SI PONEMOS LA INFO DETALLE EJERCICIOS

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before opening details and stays paused on return.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }});

        //TODO BANNERS
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        //TODO COMPROBAMOS SUBSCRIPCION MENSUAL ACTIVA Y PONEMOS O QUITAMOS BANNERS
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } } }

        else {
            setUpBottomBanner(); }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TODO CARGAMOS OPCIONES AUDIO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);

        //TODO INICIO TEMPORIZADOR

        duration=Integer.parseInt(String.valueOf(ejercicioDuracion));

        progressBar=findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress drain from the opposite end.
        progressBar.setRotation(180);

        textView=findViewById(R.id.timer);

        //TODO INICIO TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // CONFIG TIMER
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // When paused or cancelled the tick updates nothing and stops the timer, so
                // timeRemaining keeps the last shown value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 34900 ms left shows 34.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by 10 per second of duration maps the time left onto 0 to 100:
                    // 35000 / 350 = 100, 17500 / 350 = 50, 349 / 350 = 0.
                    int progress = (int) (millisUntilFinished / (10*duration));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both cues default to on when the preference has never been set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());}

                if(sharedPref.getBoolean("voz", true)){
                    String text0 = ejercicioName;
                    ttsManager.initQueue(text0);}

                progressBar.setProgress(0);
                // After starting M4, finishAffinity closes this activity and those below it in the
                // task, so back does not return into the finished step.
                Intent intent1 = new Intent(P4.this, M4.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        //TODO FIN TEMPORIZADOR


        //TODO BOTON ATRAS

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing this dialog with its X or continue button leaves the countdown paused.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        //TODO BOTON COMPARTIR

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");


                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        //TODO BOTON CONTINUAR

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Announces the resume; this also runs when onStart triggers this button.
                if(sharedPref.getBoolean("voz", true)){
                    String text0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text0);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // The old timer is cancelled before the reference is replaced, so two timers never
                // tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last saved remaining time, which is 0 if no tick has run yet.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // It still divides by the full duration, so the bar continues where it
                            // stopped instead of refilling: 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished /(10*duration) );
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, this one follows the "pito" and "voz"
                        // settings.
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text0 = ejercicioName;
                            ttsManager.initQueue(text0);
                        }
                        progressBar.setProgress(0);
                        // Same hand-off to M4 as the first timer.
                        Intent intent1 = new Intent(P4.this, M4.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }});


        //TODO BOTON PAUSA

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only the flag is set; the running timer cancels itself on its next tick and
                // timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text0);
                }

            }});

        //TODO BOTON ATRAS

        ImageView backEj = findViewById(R.id.left);
        backEj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags stops the timer and keeps onStop from marking a resume for
                // this closing activity.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text0 = ejercicio0Name;
                    ttsManager.initQueue(text0);
                }

                Intent intent0 = new Intent(P4.this, M3.class);
                startActivity(intent0);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the timer
                // ends.
                finish();

            }});

        //TODO BOTON ADELANTE

        ImageView nextEj = findViewById(R.id.right);
        nextEj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text0 = ejercicioName;
                    ttsManager.initQueue(text0);
                }

                // Skips the rest of the countdown and goes straight to M4.
                Intent intentSig = new Intent(P4.this, M4.class);
                startActivity(intentSig);
                overridePendingTransition(0, 0);
                finish();

            }});

        // The interstitial is created for every user; whether it is shown is decided in the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        // The resume runs through the continue button's handler, so the timer is rebuilt from
        // timeRemaining just as on a manual continue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user paused or
        // cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving at once.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    //TODO DIALOG CERRAR

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; the instance is not kept. It is cancelable,
         * so a tap outside or back dismisses it like the X and continue buttons, leaving the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clears this task's activities and opens the Clase6Nivel2Entreno7 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno7.class));

                    // When the monthlyId flag is true, no interstitial is shown, whatever the
                    // other two flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } } }

                    else {
                        mInterstitialAd.show();}
                    // Marking the run cancelled stops any remaining ticks and keeps onStop from
                    // scheduling a resume.
                    isCanceled=true;
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }});

            dialog.show(); } }

    //TODO BANNERS

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adIntRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adIntRequest); }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the banner; its listener callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so its ad activity pauses while the screen
        // is not in the foreground.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
