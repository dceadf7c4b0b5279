/*
 * Runs one timed exercise screen: it shows an animated exercise GIF loaded from assets, counts
 * down a fixed 35 seconds with a text label and a progress bar, and can speak cues and play a
 * whistle depending on the user's preferences. Pause, resume, info, share and close controls all
 * work through two shared flags, isPaused and isCanceled. Each countdown tick checks these flags
 * and cancels its own timer when either is set. Resume builds a fresh timer from the last ticked
 * remaining time. Ads are loaded only when the stored monthly subscription flag is false. The
 * close dialog either returns to the routine screen or lets the user stay.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns one countdown at a time in countDownTimer. State moves between onCreate, the
 * click listeners and the timer callbacks through the fields below, all on the main thread.
 */
public class MainActivity24 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised late in onCreate, after the click listeners that call it are
     * registered. This works because those listeners can only fire after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set to true by any control that should stop the countdown. The running timer notices it on
     * its next tick. Only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the left button and the close dialog's exit button, which both leave the screen. Like
     * isPaused, it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, copied from each processed tick and used as the start value when
     * resuming. It is written only in onTick, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds. It sets the timer start (35 gives 35000 ms) and the progress
     * divisor (35 * 10 = 350).
     */
    private int duration;
    /**
     * Name of the private preference file that holds the subscription booleans. It is separate
     * from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Returns a new editor on each call. Changes apply only when the caller commits or applies
     * them.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reports false for any key that was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        return getPreferenceObject().getBoolean(ItemName, false);
    }

    /**
     * commit() writes the flag to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String ItemName,boolean isBuy) {
        getPreferenceEditObject().putBoolean(ItemName, isBuy).commit();
    }

    /**
     * Builds the screen, wires every control, and starts the first countdown at once. The
     * listeners are registered before textView, progressBar and ttsManager are assigned, which is
     * fine because none of them runs before onCreate ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the activity from being recreated on rotation. Recreation
        // would start a new 35-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
        // The asset name is also passed to the detail screen, so it must match a file in assets.
        ejercicioGif = "barra_m9_12.gif";
        ejercicioVideo= "UpeQDYAVK2s";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as bytes because GifImageView takes a byte array
        // rather than a stream. If the asset cannot be read, the screen keeps going without the
        // animation.
        try {
            InputStream inputStream = getAssets()
                    .open(ejercicioGif);


            byte[] gifInBytes = IOUtils.toByteArray(inputStream);


            gifImageView.setBytes(gifInBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies let the anonymous listener below capture the exercise details.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                        // Opening the detail screen pauses the countdown through the flag. The
                        // user must press resume after returning to continue.
                        isPaused = true;
                        Context context = MainActivity24.this;
                        Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", description);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video",videoId);
                        startActivity(intent);
                    }
                });
        ((ImageView) findViewById(R.id.ejer24)).setImageResource(R.drawable.ic_tool_8);
        // Carga las preferencias del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
        // The value is fixed in code at 35 seconds.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is all the button does. The pause flag is set
                // just before, so the countdown stops on its next tick.
                new DialogInfoClase9Entreno11(MainActivity24.this);
            }
        });
        //------BOTTOM BANNER----------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again. When it is false, a banner ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed users get no banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Resume clears both flags before creating the new
                                                                       // timer. If they were still set, its first tick
                                                                       // would cancel it straight away.
                                                                       gifImageView.startAnimation();
                                                                       isPaused = false;
                                                                       isCanceled = false;
                                                                       // Cancelling the old timer first means a second
                                                                       // press of resume does not leave two timers updating
                                                                       // the label and bar together.
                                                                       if (countDownTimer != null) {
                                                                           countDownTimer.cancel();
                                                                       }
                                                                       // The new timer starts from the last ticked value,
                                                                       // not from the full duration. For example, pausing
                                                                       // at 20400 ms left starts a 20400 ms timer with 100
                                                                       // as its interval argument.
                                                                       countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                                                           // Each tick either cancels the timer because a flag
                                                                           // is set, or updates the label, the bar and
                                                                           // timeRemaining. The label shows whole seconds by
                                                                           // integer division, so 34999 ms shows 34. Progress
                                                                           // is millisUntilFinished / (duration * 10). With 35
                                                                           // s this gives 35000 / 350 = 100 at the start and
                                                                           // 17500 / 350 = 50 halfway. A cancelled tick leaves
                                                                           // timeRemaining at the previous value.
                                                                           @Override
                                                                           public void onTick(long millisUntilFinished) {
                                                                               if (isPaused || isCanceled) {
                                                                                   // Si se canceló el temporizador, detener su ejecución y no realizar ninguna acción adicional
                                                                                   cancel();
                                                                                   return;
                                                                               }

                                                                               // Muestra el tiempo en el TextView
                                                                               textView.setText(String.valueOf(millisUntilFinished / 1000));


                                                                               // Calcula el progreso en función del tiempo restante
                                                                               int progress = (int) (millisUntilFinished / (duration * 10));

                                                                               // Actualiza la ProgressBar
                                                                               progressBar.setProgress(progress);

                                                                               // Actualiza el tiempo restante
                                                                               timeRemaining = millisUntilFinished;


                                                                           }


                                                                           // Runs only when the resumed timer reaches zero
                                                                           // without being cancelled.
                                                                           @Override
                                                                           public void onFinish() {
                                                                               onCountdownFinish();
                                                                           }
                                                                       };
                                                                       // The resume cue is spoken only when the "voz"
                                                                       // preference is true, which is also the default when
                                                                       // the preference is unset.
                                                                       countDownTimer.start();


                                                                       if(sharedPref.getBoolean("voz", true)) {
                                                                           String msg = getResources().getString(R.string.sn_weiter);
                                                                           ttsManager.initQueue(msg);
                                                                       }
                                                                   }
                                                               });
                ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF, speaks if enabled, and sets the flag. The timer
                // itself is cancelled by its own next tick, so up to one more interval can pass
                // before it stops.
                gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(msg);
                        }
                        isPaused = true;
                    }

                });
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick, even though
                // this activity is about to finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String msg1 = getResources().getString(R.string.pausa);
                    String msg2 = ejercicioName;
                    ttsManager.initQueue(msg1 + msg2);
                }
                // Opens the pause screen in place of this one. overridePendingTransition(0, 0)
                // turns off the switch animation, and finish() removes this activity from the back
                // stack.
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
                                                           ((ImageView)findViewById(R.id.right)).setVisibility(View.GONE);
                                                           ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
                                                               // The dialog is shown first and the countdown is
                                                               // then paused by flag. If the user stays, it remains
                                                               // paused until resume is pressed.
                                                               @Override
                                                               public void onClick(View v) {
                                                                   new DialogCerrarRutina(MainActivity24.this);
                                                                   gifImageView.stopAnimation();
                                                                   isPaused = true;
                                                               }

                                                           });
                                                           ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   gifImageView.stopAnimation();
                                                                   isPaused = true;
                                                                   // Sends a fixed plain-text message through the
                                                                   // system chooser titled "Share with". Opening the
                                                                   // share sheet pauses the workout.
                                                                   Intent sendIntent = new Intent();
                                                                   sendIntent.setAction(Intent.ACTION_SEND);
                                                                   sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                                                   sendIntent.setType("text/plain");
                                                                   startActivity(Intent.createChooser(sendIntent,"Share with"));

                                                               }
                                                           });

                                                           // The bar is fetched here, after the listeners that
                                                           // use it are registered but before the first timer
                                                           // starts ticking.
                                                           progressBar = (ProgressBar) findViewById(R.id.progressBar);

                                                           // The rotation makes the bar appear to drain toward
                                                           // the opposite end as progress falls from 100 to 0.
                                                           progressBar.setRotation(180f);

                                                           // Obtiene el TextView
                                                           textView = (TextView) findViewById(R.id.timer);

                                                           // Inicializa el TTSManager para reproducir la voz
                                                           ttsManager = new TTSManager();
                                                           // The speech manager is initialised with this
                                                           // activity before the first timer starts and before
                                                           // any user cue can be spoken.
                                                           ttsManager.init(this);



                                                           // Convierte la duración en milisegundos
                                                           long millisInFuture = duration * 1000L;
                                                           // The first countdown runs from the full duration,
                                                           // 35 * 1000L = 35000 ms. The long literal keeps the
                                                           // multiplication in long arithmetic.
                                                           countDownTimer = new CountDownTimer(millisInFuture, 100) {
                                                               // Same tick logic as the resume timer: flags cancel
                                                               // it, and otherwise the label, the bar and
                                                               // timeRemaining update. The two copies must be kept
                                                               // identical when the display logic changes.
                                                               @Override
                                                               public void onTick(long millisUntilFinished) {
                                                                   if (isPaused || isCanceled) {
                                                                       // Si se canceló el temporizador, detener su ejecución y no realizar ninguna acción adicional
                                                                       cancel();
                                                                       return;
                                                                   }

                                                                   // Muestra el tiempo en el TextView
                                                                   textView.setText(String.valueOf(millisUntilFinished / 1000));


                                                                   // Calcula el progreso en función del tiempo restante
                                                                   int progress = (int) (millisUntilFinished / (duration * 10));

                                                                   // Actualiza la ProgressBar
                                                                   progressBar.setProgress(progress);

                                                                   // Actualiza el tiempo restante
                                                                   timeRemaining = millisUntilFinished;


                                                               }

                                                               @Override
                                                               public void onFinish() {
                                                                   onCountdownFinish();
                                                               }
                                                           };
                                                           // The countdown starts as soon as the screen is
                                                           // created, with no press needed.
                                                           countDownTimer.start();

                                                           // The interstitial is created for every user. It is
                                                           // shown only from the close dialog, and only when
                                                           // the monthly flag is false.
                                                           mInterstitialAd = new InterstitialAd(getApplicationContext());
                                                           mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                                                           mInterstitialAd.isLoaded();
                                                           // After each interstitial is closed a new one is
                                                           // requested, so the next show has a fresh ad to
                                                           // load.
                                                           mInterstitialAd.setAdListener(new AdListener() {
                                                               @Override
                                                               public void onAdClosed() {
                                                                   requestNewInterstitial();
                                                               }
                                                           });

                                                           // Loads the first interstitial right away so one may
                                                           // be ready by the time the user leaves.
                                                           requestNewInterstitial();
                                                       }


    /**
     * Restarts the GIF whenever the activity becomes visible again. This happens even if the
     * countdown is paused, because the timer state is kept separately.
     */
    @Override


    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the activity is hidden. The countdown is not affected here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back behaves like the close button: it opens the exit dialog and pauses the countdown
     * instead of leaving.
     */
    @Override
    public void onBackPressed() {
        // Muestra el diálogo de cerrar rutina en lugar de volver a la actividad anterior.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        // No llame a super.onBackPressed() aquí para evitar volver a la actividad anterior.
    }



    /**
     * Called only from onFinish of either timer. It sets the bar to zero explicitly because the
     * last tick may have left it slightly above zero.
     */
    private void onCountdownFinish() {
        // Muestra el final en el TextView
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays when the "pito" preference is true or unset.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        // The same end string is both shown in the label and spoken.
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.end);
            ttsManager.initQueue(msg);
        }
    }



    /**
     * Each call builds a fresh request that includes the DEVICE_ID test device and replaces
     * whatever the interstitial held before.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Inner class, so its buttons can call the activity's methods and change its flags directly.
     * Each construction builds and shows a new dialog, and the object itself is not kept.
     */
    private class DialogCerrarRutina {
        //Crear cuadro de dialogo cerrar rutina
        private DialogCerrarRutina(Context context) {
            // The dialog is built on the context passed in, which every caller here gives as this
            // activity.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means tapping outside the dialog or pressing back dismisses it. The
            // countdown stays paused because the flag is not cleared.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);  //Llama al layout xml


            ImageView btnOk = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog and leaves the workout paused.
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();  //Cerrar dialog
                }
            });


            // Exits the workout. It opens the routine activity, shows the interstitial to users
            // whose monthly flag is false, marks the timer cancelled, and finishes this activity.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and finishes this activity. The timer is
                    // stopped through the flag set below.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                    // Only non-subscribers see the interstitial

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // show() is called whether or not the last load has finished.
                        mInterstitialAd.show();
                    }
                    // Cancela el temporizador
                    isCanceled = true;
                    // The dialog is dismissed before finish() so it is not left attached to a
                    // finishing activity.
                    dialog.dismiss();
                    finish();
                }
            });

            // Staying only dismisses the dialog. The user must press resume to restart the
            // countdown from timeRemaining.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();  //Cerrar dialog
                }
            });
            // The dialog appears as soon as the constructor runs, so creating the object is enough
            // to show it.
            dialog.show();
        }
    }

    /**
     * Called only when the monthly flag is false. It loads a banner ad with the same test-device
     * request used for interstitials.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading and closing the banner cause no further
        // action.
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
     * The null check guards the banner in case the layout did not provide the view.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground, matching the resume call
     * above.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer on teardown so no tick or finish callback updates views of a destroyed
     * activity. countDownTimer is always set in onCreate, so it is never null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling an already cancelled or finished timer is harmless here. The flags may have
        // stopped it earlier.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
