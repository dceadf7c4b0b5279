/*
 * Runs a one-minute rest screen before the next exercise in a workout sequence. It shows the
 * exercise title, a GIF loaded from assets, and a countdown with a progress bar. When the count
 * reaches zero it can whistle and speak the exercise name, then it opens MainActivity12 and
 * finishes the task's activities. Every button and lifecycle callback controls the countdown
 * through the isPaused and isCanceled flags, which each tick checks before doing anything, while
 * timeRemaining keeps the last tick's value so the continue button can start a fresh timer from
 * there. Subscription flags in a private preferences file decide whether ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds, set to 60 in onCreate. Both timers also use it as the base of the
     * progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by any action that interrupts the countdown: info, share, close, pause, the arrows, back
     * and onStop. A running timer sees it on its next tick and calls cancel() instead of updating.
     * Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, either through the arrows or the quit button of the
     * close dialog. The continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran without interruption, and the value the continue
     * button starts its new timer with. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart restarts it. A
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /** Preferencia del usuario */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode, so this file is readable only by this app. Subscription flags
     * live here, apart from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /** Fin Preferencia del usuario */

    /**ShareData*/
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**FinShare*/

    /** ADS */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /** Objetos add */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /** Fin ADS */



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        /**ShareData*/
        ejercicio0Name    = getResources().getString(R.string.barra_m2_14 );
        // ejercicio0Name and ejercicioName read the same string resource. The left arrow speaks
        // the first; the finish handlers and the right arrow speak the second.
        ejercicioName     = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc     = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif      = "barra_m2_14.gif";
        ejercicioVideo    = "UGyjDScpfEQ";
        /**FinShare*/

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //traemos los gif's
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes. If the
            // read throws IOException, the view simply stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //sin gif si no se puede leer
        }

        //icono de musculo
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but replaces every visible pixel with the red
        // colour.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen clase
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_02);

        /**ShareData*/
        final String title         = ejercicioName;
        // These final locals exist so the anonymous listener below can capture them.
        final String description   = ejercicioDesc;
        final String gif           = ejercicioGif;
        final String video         = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. onStop then sees isPaused
                // already true and leaves resumeOnStart false, so the user must press continue
                // after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /**FinShare*/

        // Inicar Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again. Otherwise setUpBottomBanner loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //delete adds
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //delete adds
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //delete adds
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //texto pausa de inicio
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //duracion de pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        //inicar interfaz
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the filled part shrinks from the other end
        // as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms. This is computed in int before widening, which is well within
        // range.
        final long time_miliseconds = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object shows it. The countdown stops on its next tick
                // because isPaused is set.
                new DialogInfoWeider(Pause_12.this);
            }
        });

        //contador de 1 minuto
        countDownTimer = new CountDownTimer(time_miliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the timer cancels itself from inside the tick, leaving
                // timeRemaining at the last good value.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows as 59 and the final second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // millis / (60 * 10) maps 60000 ms to 100 and 30000 ms to 50, giving a 0–100
                    // scale for the full minute.
                    int progress = (int) (millisUntilFinished /(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            //ejecutar al acabar contador
            @Override
            public void onFinish() {
                //notificar termino de contador
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The bar is zeroed explicitly because the last tick can leave a small nonzero
                // value before onFinish runs.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also removes the earlier activities of this task below this
                // screen, so back from the exercise screen does not return through them.
                finishAffinity();
            }
        };countDownTimer.start();

        //Boton cerrar
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears at once, but the countdown stops only on its next tick, once
                // isPaused is true.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                
                // Shares a fixed text message through the system chooser. The countdown stays
                // paused until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareMessage= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //leer texto en voz alta
                if(sharedPref.getBoolean("voz", true)){
                    // Continue speaks a resume prompt when voice is enabled. onStart also triggers
                    // this handler through performClick, so the prompt plays on that path too.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field: it holds the remaining milliseconds, for example
                // 42300, while the field stays 60 seconds.
                long duration = timeRemaining;

                //contador del tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never drive the same views at
                    // once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Pause_12.this.duration is needed to reach the 60-second field past
                            // the shadowing local. With 42300 ms left the bar resumes at 42300 /
                            // 600 = 70.
                            int progress = (int) (millisUntilFinished /(Pause_12.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    //ejecutar al acabar contador
                    @Override
                    public void onFinish() {
                        //leer texto en voz alta
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // This finish path matches the first timer's, so a resumed countdown ends
                        // the same way as an uninterrupted one.
                        Intent i = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };countDownTimer.start();
            }
        });

        //Pausa
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only isPaused. timeRemaining keeps the last tick, which continue
                // uses to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                //leer texto en voz alta
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        /**IrA*/
        ImageView left  = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick, so its onFinish
                // cannot open MainActivity12 after this screen has moved back to MainActivity11.
                isPaused = true;
                isCanceled = true;

                //leer texto en voz alta
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The right arrow skips the rest of the pause and opens the next exercise at once. Unlike
        // onFinish, it uses finish(), so the task's other activities are kept.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //leer texto en voz alta
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /**Fin ira*/

        /** Objeto intersticial */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close requests a fresh ad, so another one can be loaded for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Generar nuevo add al cerrar
                requestNewInterstitial();
            }
        });
        //cargar intersticial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on first launch, when resumeOnStart is false and only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue restarts the timer from timeRemaining, with the same prompt and
            // flag resets as a real tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here. Freezing it sets isPaused, which makes the
        // timer cancel itself even if cancel() missed a tick already in progress.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It pauses the countdown and asks for
        // confirmation instead.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog confirmación cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent window background, so only the
         * layout's own shape is visible. No reference to the dialog is kept.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button quitar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button rutina = (Button) dialog.findViewById(R.id.buttonContinuar);

            //button close
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //button quitar
            quitar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quitting returns to the class list. This activity is finished below, so the
                    // rest screen is gone from the stack.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));

                    //Mostrar addone
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false. With the
                        // flag true, the nested checks do nothing.
                        mInterstitialAd.show();
                    }

                    // isCanceled guarantees that any tick still pending cancels its timer instead
                    // of finishing into the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //button rutina
            rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing the dialog leaves the countdown paused. The user resumes it with
                    // the continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /** add **/
    private void requestNewInterstitial() {
        // Loaded at creation and again after every close, so the quit button can usually show an
        // ad that is already loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // The request uses DEVICE_ID, the same value requestNewInterstitial passes inline. The
        // listener's callbacks are empty and respond to no banner events.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null guards skip these calls when the layout provides no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner together with the activity stops its work while the screen is not in
        // front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the ad view's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /** Fin ADS **/
}
