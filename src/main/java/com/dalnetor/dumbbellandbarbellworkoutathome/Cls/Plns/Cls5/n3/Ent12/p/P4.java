/*
 * Runs one timed exercise step of a workout. It shows the exercise title and its animated GIF,
 * then counts down 40 seconds on a text label and a progress bar. When the countdown ends it plays
 * a whistle and speaks, depending on the "pito" and "voz" settings, and opens M4. The pause and
 * continue buttons and the countdown callbacks share isPaused, isCanceled and timeRemaining, and
 * onStop and onStart use the same fields to suspend and restart a running count. The left button
 * leads to M3, the right button to M4, and the back and close buttons open an exit dialog. Banner
 * and interstitial ads appear unless the monthly subscription flag is stored as true.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Default shared preferences holding the "pito" (whistle) and "voz" (voice) switches, both
     * read with a default of true; this is a separate store from PREF_FILE, which holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate; both timers' progress formulas divide by
     * it, so changing it rescales the bar as well as the count.
     */
    private int duration;
    private TextView textView;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Every onTick reads these two flags. isPaused is set by pause and by each button that leaves
     * or covers the screen. isCanceled is set only by left, right and the dialog's exit button,
     * and continuar clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which becomes the length of the timer that
     * continuar creates; it is 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Store for the subscription flags, opened with mode 0 (private to the app) by both helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /*
     * Getting boolean pref value
     */
    public boolean getSubscribeItemValueFromPref(String purchaseType) {
        // Returns false for any key that was never saved, so an unknown subscription counts as not
        // bought and ads are shown.
        return getPreferenceObject().getBoolean(purchaseType, false);
    }

    /*
     * Saving boolean pref value
     */
    public void saveSubscribeItemValueToPref(String purchaseType, boolean value) {
        // commit() writes synchronously on the calling thread instead of scheduling the write.
        getPreferenceEditObject().putBoolean(purchaseType, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening the info view; the constructed object is not
                // kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno12 dialogInfoClases = new DialogInfoClases5Nivel3Entreno12(P4.this);
            }
        });

        // ejercicio0Name is spoken when the left button leads back to M3, and ejercicioName is
        // spoken when moving on to M4.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo="qcRAk5ydfu0";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If the read fails, the catch below leaves the
            // view without bytes and the screen carries on without animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_05);

        // The listener below sends these four values as extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEj = findViewById(R.id.info);
        infoEj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent Info = new Intent(P4.this, DetailActCls.class);
                Info.putExtra("titulo",titulo);
                Info.putExtra("desc",desc);
                Info.putExtra("gif",gif);
                Info.putExtra("video",video);
                startActivity(Info);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //MOBILE ADS
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //cuenta atras
        TextView textoTitulo = findViewById(R.id.textPausa);
        textoTitulo.setText(R.string.preparate);

        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the countdown at 40 seconds.
        duration = Integer.parseInt("40");

        progressBar= findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the filled part from the opposite edge, so the bar shrinks
        // in that direction as progress falls.
        progressBar.setRotation(180);
        textView=(TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, with a tick every 100 ms.
        long totalDuration=duration*1000;
        long delay=100;

        countDownTimer = new CountDownTimer(totalDuration, delay) {
            public void onTick(long millisUntilFinished) {

                // Pausing works by flag: the first tick that sees isPaused or isCanceled calls
                // cancel() instead of updating, so timeRemaining keeps the value from the last
                // unpaused tick.
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Maps the time left onto 0 to 100. With duration 40 the divisor is 40 * 1000
                    // / 100 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 1000 / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                } else {
                    cancel(); // cancela el contador actual si se ha pausado o cancelado el contador
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);

                Intent Principal = new Intent(P4.this, M4.class);
                startActivity(Principal);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M4 does not return here.
                finishAffinity();

            }
        }.start();


        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses, so the count stays stopped while the dialog is
                // shown and after it is dismissed.
                DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share intent through the system chooser, and pauses first so
                // the count does not run while the chooser is shown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,Body);
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume when voice is on; onStart also reaches this path through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false; // Establecer el valor en false al continuar
                isCanceled = false;
                long delay=100;

                // Cancels the previous timer before replacing the reference, so that no earlier
                // instance keeps ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the stored time rather than from 40 s. For example, paused at
                // 23456 ms, the new timer runs 23456 ms and first shows 23. If nothing was stored
                // yet, it starts from 0.
                countDownTimer = new CountDownTimer(timeRemaining, delay) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // duration is unchanged, so the bar continues on the same 40-second
                            // scale instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 1000 / 100));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guardar el tiempo restante
                        } else {
                            cancel(); // cancela el contador actual si se ha pausado o cancelado el contador
                        }
                    }

                    // Like the first timer, this finish path plays the whistle and speaks under the
                    // "pito" and "voz" settings, then moves on to M4.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);

                        Intent Entreno = new Intent(P4.this, M4.class);
                        startActivity(Entreno);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); // Iniciar el nuevo contador
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sets only isPaused. The running timer cancels itself on its next tick, and
                // continuar later resumes from timeRemaining.
                isPaused = true; // Establecer el valor en true al pausar

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Setting both flags makes the current timer cancel on its next tick, and onStop
                // skips arranging a resume.
                isPaused = true;
                isCanceled=true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz =  ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                // Unlike the countdown's finish path, this uses finish(), so activities below this
                // one stay in the back stack.
                Intent en = new Intent(P4.this, M3.class);
                startActivity(en);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }


                Intent entrenamiento = new Intent(P4.this, M4.class);
                startActivity(entrenamiento);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Anuncios por Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit id is read from string resources, and the ad must be loaded before show() in
        // the exit dialog can display anything.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requests a fresh interstitial each time one is closed, so a later exit can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so a restart after onStop also speaks the resume
            // phrase when voice is on and starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a count that is still running is suspended and marked for restart; a count the user
        // paused or cancelled stays that way when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Building an instance shows the exit dialog right away, and callers do not keep the
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap, which
            // leaves the countdown paused like the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = dialog.findViewById(R.id.buttonContinuar);


            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears this task's activities first and then opens C5N3E12.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks on the other two flags have no effect.
                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();

                    }

                    // Marks the count as cancelled, so onStop does not arrange a restart while
                    // this activity closes.
                    isCanceled=true;
                }
            });



            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog; the countdown stays paused until the continuar
                    // button on the main screen is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called from onCreate only when the monthly flag is false; it loads one banner request and
     * attaches a listener with empty callbacks.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded()
            {

            }

        });
    }

    private AdView mBottomBanner;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the exit dialog and pauses instead of
        // closing the activity.
        DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check guards against the field not being
        // assigned yet.
        if( mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }




    /**
     * Called once from onCreate and again from onAdClosed, so a loaded interstitial is normally
     * ready whenever the exit dialog calls show().
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
             .build();
        mInterstitialAd.loadAd(adRequest);

    }


}
