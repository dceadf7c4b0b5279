/*
 * Shows a 60-second "get ready" screen before an exercise, with its title, an animated GIF read
 * from the assets folder, an info screen and a countdown that updates a text field and a progress
 * bar every 100 ms. Every interrupting action (pause, info, share, close, back) stops the GIF and
 * sets isPaused, and the running timer then cancels itself on its next tick. The continue button
 * replaces it with a new timer started from timeRemaining. When a timer finishes it may whistle
 * and speak the exercise name, then opens MainActivity8 and calls finishAffinity. onStop and
 * onStart pause and later auto-resume a running countdown through resumeOnStart, and boolean
 * subscription flags in the MyPrfDB preference file decide whether banner and interstitial ads are
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken prompt goes through it and is sent only
     * when the "voz" preference is true.
     */
    private TTSManager ttsManager = null;
     private TextView textView;
    /**
     * Length of the countdown in seconds. It sets the first timer's length and also scales the
     * progress bar in every onTick, including resumed timers.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by any action that interrupts the countdown and cleared only by the continue button.
     * onTick reads it to cancel the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (previous, next, exit). Like isPaused it stops the
     * timer, and it also stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. A resumed timer starts from this value, so it can lag
     * the real stop point by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was really running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference file that holds the subscription booleans read and written by
     * the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Other variable of current class.
    String ejercicioName,
            ejercicioDesc,ejercicio0Name,
            ejercicioGif,
            ejercicioVideo;

    // Gets the preferences for in-app billing and subscriptions.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Gets the preference editor for in-app billing and subscriptions.
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Recover subscription from Prference.
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key gives false, so a user with no stored flag is treated as not subscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Save subscription to Prference.
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously and blocks until the write is done.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also avoids the activity being recreated on rotation
        // while the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Setting up the variables for this exercise.
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
         // ejercicio0Name and ejercicioName hold the same string here; the previous button speaks
         // the first, the next button and onFinish speak the second.
         ejercicioName = getResources().getString(R.string.barra_m7_12);
         ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
         ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //  //region //GIFImageView.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loading a gif from assets.
        try {
            // The whole GIF is read into memory before it is handed to the view. If the asset
            // cannot be opened the IOException is swallowed and the view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
// //endregion


        //region //dibujo de categ / ganancia musculo.
        ImageView image_categ;

        image_categ = (ImageView) findViewById(R.id.ejer8);
        image_categ.setImageResource(R.drawable.ic_ejercicios);
        image_categ.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //endregion

        //region //Invocar el resto de la image.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // endregion Invocar el resto de la image.


        // region // Añadir funcionalidad al botón...informaciones.

        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused before leaving makes the countdown cancel
                // on its next tick, so it cannot finish and jump ahead while the detail screen is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                  intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);

                intent.putExtra("video", video);

                startActivity(intent);
            }
        }); // end region Añadir funcionalidad al botón...informaciones.


        // Invocating Banner control.
        //region // Añadir publicidad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false setUpBottomBanner loads an ad. The nested checks
        // only repeat the same hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //  end region // Añadir publicidad Banner

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Get preference value for voice & whistle
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is the fixed string "60", parsed to 60 seconds; no preference is read
        // for it.
        String timerValue="60";
        // Duration in seconds
        duration = Integer.parseInt(timerValue);
        // initialize ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite end, so the shrinking
        // progress value drains toward the other side.
        progressBar.setRotation(180);
// initialize timer TextView
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms of countdown.
        long mi_Seg= duration * 1000;
         ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                 new DialogInfoClase9Entreno8(Pause_8.this);

            }
        });

        // Ticks every 100 ms, so the pause flag is noticed and the display updated within a tenth
        // of a second.
        countDownTimer = new CountDownTimer(mi_Seg, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Pausing only sets a flag. The running timer cancels itself on its next tick, up
                // to 100 ms later. After cancel it does not reach onFinish, so it never opens the
                // next screen.
                if (Pause_8.this.isPaused == true || Pause_8.this.isCanceled == true) {
                    cancel();
                } else {
                    // Integer division truncates, so 59900 ms shows as 59.
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Dividing by duration * 10 gives the remaining share on a 0–100 scale: 45000
                    // / (60 * 10) = 75. The variable name aside, the value is a percentage, not
                    // seconds.
                    long seconds = (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress((int) (seconds));
                    // Keep the remaining time so the timer can be resumed.
                    Pause_8.this.timeRemaining = leftTimeInMilliseconds;
                }
            }
            @Override
            public void onFinish() {
                // Both sound settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String whatWillDo = ejercicioName;
                    ttsManager.initQueue(whatWillDo);
                }
                // actividad vista, pasamos a la sig.blanco.
                progressBar.setProgress(0);
                Intent rac = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(rac);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the same task, so
                // Back from the next exercise cannot return to this pause screen.
                finishAffinity();
            }
        }.start();


/// Mostrar Dialog cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and then the countdown is paused. Closing the dialog
                // with its continue button or by tapping outside leaves the timer paused until the
                // screen's own continue button is pressed.
                new DialogCerrarRutina(Pause_8.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }




        });

        // region Compartir con amigos.

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through the system chooser, so the user picks the app
                // that shares it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Pause_8.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });// endregion Compartir con amigos


        // region Reiniciar Cronometro.
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume with the translated phrase before the countdown starts
                // again.
                if (sharedPref.getBoolean("voz", true)) {
                    String whatWillDo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(whatWillDo);
                }
                gifImageView.startAnimation();
                Pause_8.this.isPaused = false;
                Pause_8.this.isCanceled = false;

                // Resuming starts a new timer from the last remaining time instead of restarting
                // the old one, which is cancelled first.
                if (countDownTimer != null) {
                    // Pressing continue while the timer is still running would otherwise leave two
                    // timers counting, and both would open MainActivity8 when they finish.
                    countDownTimer.cancel();
                }
                // Starts from the last saved remaining time, so the bar and the text continue
                // where they stopped instead of returning to 60.
                countDownTimer = new CountDownTimer(Pause_8.this.timeRemaining, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (Pause_8.this.isPaused == true || Pause_8.this.isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // Still divides by the original duration, not by the shorter remaining
                            // time, so the bar picks up at its previous percentage.
                            long seconds = (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress((int) (seconds));
                            // Keep the remaining time so the timer can be resumed.
                            Pause_8.this.timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When the resumed timer finishes, the "pito" and "voz" settings are
                        // checked before moving on.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String whatWillDo = ejercicioName;
                            ttsManager.initQueue(whatWillDo);
                        }

                        // actividad vista, pasamos a la sig.blanco.
                        progressBar.setProgress(0);
                        Intent rac = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(rac);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
// endregion Reiniciar Cronometro.


        // region //Para pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                       // Only the flag changes here; the timer object is cancelled by its own
                       // onTick.
                       isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String whatWillDo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(whatWillDo);
                }

            }
        });// endregion //Para pausar



        //region // Arriba izquierda, para ir a la actividad anterior.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume after this screen has been left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String whatWillDo = ejercicio0Name;
                    ttsManager.initQueue(whatWillDo);}


                   // Goes back to the previous exercise screen; finish() closes only this
                   // activity, unlike finishAffinity in onFinish.
                   Intent inss = new Intent(Pause_8.this, MainActivity7.class);
                    startActivity(inss);overridePendingTransition(0, 0);finish();
            }
        });

        //endregion // Arriba izquierda, para ir a la actividad anterior.

        //region // Arriba derecha, para ir a la actividad siguiente.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String whatWillDo = ejercicioName;
                    ttsManager.initQueue(whatWillDo);
                }

                // Skips the rest and goes straight to the next exercise screen, the same target
                // the timer would open when it finishes.
                Intent inser = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(inser);overridePendingTransition(0, 0);finish();
            }
        });
        //endregion // Arriba derecha, para ir a la actividad siguiente.


        //region //Anuncio intersticial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading a new ad after each close means the next exit can show one without waiting.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Create ad request.
        requestNewInterstitial();
        // endregion //Anuncios intersticial.


    } // end oncreate


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well as on each return, so the GIF animates whenever the
        // screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume also speaks the resume
            // prompt and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is resumed later; if the user had paused it,
        // it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // desactivar el botón del movil.

        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //region // Dialog cerrar rutina.
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses the dialog just like the close icon
            // and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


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

                    // Opens the workout overview before the ad is shown and this screen is
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));

                    // Checking subscription. if not subscribed monthly, calling Interstitial AD
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so the pending onStop does not schedule an
                    // automatic resume.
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
        } // end Dialog cerrar rutina.

    } // end region Dialog cerrar rutina.

    //region ad para intersticial
    private void requestNewInterstitial() {
        // Each load builds a fresh request, so the listener can call this again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    } //end region ad para intersticial
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks do nothing.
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
        if (mBottomBanner != null) {
            // Passes the activity's lifecycle on to the banner view so its ad refresh pauses and
            // resumes with the screen; the null checks cover the case where onCreate did not reach
            // the banner lookup.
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
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //endregion Ad

}
