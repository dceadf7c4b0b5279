/*
 * Runs a single timed exercise screen: it shows the exercise title and an animated GIF, counts
 * down the exercise's duration with a text label and progress bar, and moves on to P2 when the
 * count ends or the user skips. Pause, continue, info, share and close controls change the shared
 * isPaused/isCanceled flags, and each timer tick reads them to decide whether to keep counting or
 * cancel itself. Because the remaining time is saved on every tick, continuing builds a new timer
 * from that value. onStop and onStart use resumeOnStart to pause and restart the count when the
 * screen is hidden and shown again. Ads and spoken or whistle cues are controlled by stored
 * preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Exercise data set once in onCreate; ejercicioNext is the text spoken before P2 opens, after
     * the skip button or when the count ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Subscription flags live in this private preference file, while the voice and whistle
     * switches are read from the default shared preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {return  getApplicationContext().getSharedPreferences(PREF_FILE,0);}
    private SharedPreferences.Editor getPreferenceEditObject()
    {SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();}

    /**
     * Returns false for any item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {SharedPreferences pref=getPreferenceObject();
        return pref.getBoolean(item,false); //false is default value
    }
    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value)
    {SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(item,value).commit();}
    /**
     * Set by every control that stops the exercise; the next timer tick sees it and cancels that
     * timer, which is how pausing actually stops the count.
     */
    private boolean isPaused = false;
    /**
     * Set by skip and by the exit dialog; unlike isPaused it also keeps onStop from arranging an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuing starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the info dialog pauses both the animation and the count; the count only
                // restarts through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno5 dialogSetRepe = new  DialogInfoClases6Nivel1Entreno5(M1.this);
            }
        });

        /** Nombre, descripción, GIF ----------------------------------------------------------------*/

        ejercicioName = getResources().getString(R.string.z11);
        // The GIF name refers to a file in assets and the video value is passed on to the detail
        // screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        /// ------------------------------------------------------------------------------------- ///

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //TITULO
        TextView mSetTitulo = (TextView) findViewById(R.id.titulo);
        mSetTitulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if the file can't be opened the
            // exception is swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //INFORMACION
        ImageView mSetImage =  (ImageView) findViewById(R.id.ejer1);
        mSetImage.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout llInfo = (LinearLayout) findViewById(R.id.info);
        llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen covers this one, onStop
                // won't set resumeOnStart and the count stays paused on return.
                isPaused = true;
                Intent setInfo = new Intent(M1.this, DetailActCls.class);
                setInfo.putExtra("titulo",titu);
                setInfo.putExtra("desc",des);
                setInfo.putExtra("gif",g);
                setInfo.putExtra("video",v);
                startActivity(setInfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del contador
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, since the
        // nested checks only set the same GONE state, and otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User is subcriber, do not show ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // User is subcriber, do not show ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // User is non-subcriber, show ads and refresh ads
            setUpBottomBanner();
        }

        ImageView iContinuar = (ImageView) findViewById(R.id.continuar);
        iContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new timer starts from timeRemaining after any earlier one is cancelled.
                // timeRemaining changes only while the count runs, so it resumes from the last
                // value shown.
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the screen instead of
                // cancelling at once.
                isPaused = false;
                isCanceled = false;

                // Si ya se ha pausado el contador, volvemos a x segundos:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so timeRemaining is at most about one tick ahead of the true
                // remaining time when a pause takes effect.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Actualizar el texto con el tiempo restante
                            // Gives the percentage left: with duration 40 the divisor is 400, so
                            // 20000 ms left gives 50 and 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso correspondiente al tiempo restante
                            progressBar.setProgress(progress); // Actualizar la barra de progreso
                            timeRemaining = millisUntilFinished;// Guardar el tiempo restante cuando se pausa el temporizador
                        }
                        else {
                            cancel(); // Cancelar el temporizador si salió del diálogo o canceló
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Analizar el estado en preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        // Pausing only sets the flag; the running timer notices it on its next tick, within about
        // 100 ms, and cancels itself.
        ImageView iPausa= (ImageView) findViewById(R.id.pausa);
        iPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Agregar voz al momento de pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        //Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.left);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog object is what shows it, since its constructor calls show().
                M1.DialogCerrarRutina cerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Siguiente ejer
        ImageView ssiguiente = (ImageView) findViewById(R.id.right);
        ssiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags cancels the current timer on its next tick and keeps onStop
                // from scheduling a resume while P2 is in front.
                isPaused = true;
                isCanceled = true;
                // Agregar voz al momento de siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next =  ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }
                // Unlike the natural end of the count, this path does not call finish(), so this
                // activity stays in the back stack.
                Intent salir = new Intent(M1.this, P2.class);
                startActivity(salir);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                M1.DialogCerrarRutina cerrarRutina = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        //progres
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, but clicks are only handled after onCreate
        // returns, so ttsManager is set by the time any listener uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Contador inicial
        countDownTimer = new CountDownTimer(duration * 1000,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Actualizar el texto con el tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calcular el progreso correspondiente al tiempo restante
                    progressBar.setProgress(progress); // Actualizar la barra de progreso
                    // Saved on every running tick so a later pause keeps the last shown time.
                    timeRemaining = millisUntilFinished;// Guardar el tiempo restante cuando se pausa el temporizador
                }
                else {
                    cancel(); // Cancelar el temporizador si salió del diálogo o canceló
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        };
        // The count starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();

        //ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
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
        gifImageView.startAnimation();
        // On first launch the flag is false, so only a return after onStop restarts the count, by
        // reusing the continue button's handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is paused here; one already paused or cancelled is
        // left as the user set it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        M1.DialogCerrarRutina cerrarRutina = new M1.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer: it plays the whistle when "pito" is not disabled,
     * announces the next exercise when "voz" is not disabled, then opens P2 and closes this
     * activity.
     */
    private void onCountdownFinish() {
        // Acciones a realizar cuando finaliza el contador
        progressBar.setProgress(0); // Reiniciar la barra de progreso
        // Emitir el pitido utilizando SoundPool
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Anunciar por voz el siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next =  ejercicioNext;
            ttsManager.initQueue(pause + next);
        }
        // Intent para abrir otra actividad
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finalizar la actividad actual
        finish();
    }

    /**
     * Carga el banner de la parte inferior de la pantalla.
     */
    private void setUpBottomBanner() {

        // Built fresh for each load, with the same test device registration as the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the banner trigger no other action.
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
     * Resumes the bottom banner together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls made before findViewById has assigned the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }


    /**
     * Pauses the bottom banner while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }



    /**
     * Destroys the bottom banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used for the first load in onCreate and after each close, so the ad slot is refilled every
     * time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Holds no state of its own; its constructor builds, wires and shows the exit dialog, and the
     * activity keeps its paused state until the user chooses.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches dismiss the dialog just like the close and continue
            // buttons, and each of these leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities before starting the routine screen, so the
                    // user can't go back into the exercise.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class);
                    startActivity(i);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks decide nothing else.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as abandoned so any timer tick that still arrives cancels
                    // the timer, and onStop won't resume it.
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the count resumes only through the screen's own
            // continue button.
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
