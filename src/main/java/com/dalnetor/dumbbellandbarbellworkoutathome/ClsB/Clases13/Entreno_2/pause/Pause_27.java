/*
 * Runs a ten-second "get ready" countdown before the next exercise of a giant-set workout, showing
 * the exercise title and looping GIF, and opens MainActivity27 when the countdown ends. A single
 * CountDownTimer is replaced whenever the user resumes, and every timer callback checks the shared
 * isPaused and isCanceled flags on each tick, cancelling itself once either is set. timeRemaining
 * carries the last ticked value from the stopped timer to the new one, and onStop/onStart use
 * resumeOnStart to pause and resume around the activity going out of view. Subscription flags in a
 * private preference file decide whether a bottom banner ad is loaded, while the whistle and voice
 * settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both are
     * treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also used as the divisor when scaling the remaining
     * milliseconds to the progress bar.
     */
    private int duration;
    /**
     * Stops the countdown lazily: the flag is only checked inside onTick, so the timer cancels
     * itself on its next tick rather than at the moment the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves this screen; once true, every later tick cancels the timer.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; continuar starts its new timer from here, so
     * it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise data shown here and passed to the detail screen; ejercicio0Name is what the left
     * button speaks.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    //Shared Preference
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * get preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    /**
     * get editor object of shared preference
     * @return editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }


    /**
     * Get boolean preference value using key. If key not found in pref then it return false
     * @param item get saved item from shared preference
     * @return boolean value of requested key item
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);//return false if value not found
    }
    /**
     * Saved subscribe item to shared preference
     * @param item key to saved in preference
     * @param bFlag set TRUE if subscribe item is available other wise set false
     */
    public void saveSubscribeItemValueToPref(String item, boolean bFlag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning, unlike apply.
        editor.putBoolean(item, bFlag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sperrt die Ausrichtung des Bildschirms im Portraitmodus.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setzt das Aussehen der Activity.
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // Both names are read from the same string resource, so left and right speak the same
        // text.
        ejercicio0Name = getResources().getString(R.string.man_m2_8);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view stays without an
        // image; the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer27);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        // The listener below captures these locals, so the extras carry the values read at
        // creation time.
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;
        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means that when the detail screen covers this one, onStop sees
                // isPaused and does not set resumeOnStart; the user has to press continuar on
                // return.
                isPaused = true;

                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Each of the three subscription keys defaults to false, so the banner is hidden if any
        // one is true and an ad is loaded only when all three are false or missing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))  {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))  {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))  {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPreparate = (TextView)findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With duration 10, millisInFuture below is 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so it drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;

        //Info
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; constructing it is the whole action, and the
                // countdown stays stopped until continuar.
                DialogInfoGiantSet dialogInfoTabata = new DialogInfoGiantSet(Pause_27.this);
            }
        });


        //Cuenta regresiva
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7350 ms shows "7" and the last second before
                    // the end shows "0".
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    // millisUntilFinished / (10 * 10) turns ms into 0..100: 10000 gives 100 and
                    // 7350 gives 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled tick stops this timer; timeRemaining keeps the value
                    // from the previous tick.
                    cancel();
                }

            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = ejercicioName;
                    ttsManager.initQueue(leer);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to the countdown from the exercise screen.
                finishAffinity();
            }
        }.start();



        // Close
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; setting isPaused stops the timer
                // on its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String strAppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Pauses the countdown before opening the system chooser, for the same reason as
                // the info button.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Continar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(leer);
                }

                // Restarts from where the last tick stopped. If pressed while the countdown is
                // still running, the current timer is cancelled and replaced from the latest
                // timeRemaining, so the displayed time barely jumps.
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well means a pressed continuar overrides any earlier
                // cancel in this activity.
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                // Cancelling the old timer first keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings when it
                    // plays the whistle and speaks the exercise name.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String leer = ejercicioName;
                            ttsManager.initQueue(leer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only sets the flag; the timer notices it and cancels itself on its next tick,
                // leaving timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(leer);
                }

            }
        });


        //left
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags before leaving stops the countdown so its onFinish cannot
                // open MainActivity27 after the user has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = ejercicio0Name;
                    ttsManager.initQueue(leer);
                }

                // Left goes back to the previous exercise screen, MainActivity26; right jumps
                // straight to MainActivity27 without waiting for the countdown.
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                //Se quita la animación de la actividad.
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        //right
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String leer = ejercicioName;
                    ttsManager.initQueue(leer);
                }

                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                //Se quita la animación de la actividad.
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    /*Reaunudar el hilo del gifImageView*/
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so a later onStart does not resume twice; the
        // click reuses the continuar logic, including its spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is saved for resumption only when it was actually running; a user-paused
        // or cancelled one is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because onTick would otherwise
            // keep updating views while the activity is not visible.
            countDownTimer.cancel();
        }
    /*Detener el hilo del gifImageView*/
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: super is not called, so back opens the exit dialog
        // and pauses instead of finishing.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Confirm-exit dialog that builds and shows itself in its constructor; the outer activity
     * reaches it only through that call.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like Cerrar and
            // Continuar; in all three cases isPaused stays true and the user resumes with
            // continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            //Buttom Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Buttom Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set before finishing so any pending tick cancels the timer
                    // instead of completing it and opening MainActivity27.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
                }
            });

            //Buttom Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Requests carry DEVICE_ID as a test device; the listener is attached after loadAd, and
        // its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new mBottomBannerAdListener());
    }
    /** Ad listener for the bottom banner; the callbacks do nothing */
    private class mBottomBannerAdListener extends AdListener {
        @Override
        public void onAdClosed() {
        }
        @Override
        public void onAdLoaded() {
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, with a null check in case no view was
        // found; the pause and destroy calls below are paired with this resume.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
