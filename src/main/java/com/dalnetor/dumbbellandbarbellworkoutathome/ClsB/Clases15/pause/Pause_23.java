/*
 * Runs a 60-second rest countdown before exercise 23, showing the exercise title and an animated
 * GIF from assets, then opens MainActivity23 when time runs out. A CountDownTimer updates the
 * seconds text and progress bar every 100 ms and saves the last remaining time in timeRemaining.
 * The pause, info, share, close and arrow controls stop it only by setting isPaused or isCanceled,
 * which the timer reads on its next tick. The continue button starts a new timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to halt a running countdown and later
 * restart it through that button. A bottom ad banner loads unless a subscription flag is stored in
 * the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; it speaks the exercise name and the pause and continue
     * prompts.
     */
    private TTSManager ttsManager = null;
    /**
     * Set true by every control that halts the countdown; any running timer cancels itself on its
     * next tick while this is true, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen through the arrows or the exit dialog, so that onStop does not
     * schedule a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the pause in seconds; the tick code divides milliseconds by duration * 10, which
     * maps the full 60,000 ms to a progress of 100.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen on a tick that was not paused; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running countdown; onStart reads and clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (speech) switches, both read with
     * a default of true.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is what the left arrow speaks; here it reads the same string resource as
     * ejercicioName, so both arrows speak the same text.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //TODO Preferencias para cuando el usuario aplica la versión sin publicidad
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe_item_id) {
        return getPreferenceObject().getBoolean(subscribe_item_id,false);
    }
    public void saveSubscribeItemValueToPref(String subscribe_item_id, boolean value) {
        // commit writes synchronously and returns a success flag, which is not used here.
        getPreferenceEditObject().putBoolean(subscribe_item_id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioVideo = "Fw7hQr0gPs0";
        ejercicioGif = "man_m3_15.gif";


        // Find the TextView
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        // Set the text
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Leer el archivo GIF desde la carpeta assets
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si falla la lectura del archivo, se sigue sin animación
        }

        ImageView img2=(ImageView) findViewById(R.id.ejer23);
        img2.setImageResource(R.drawable.ic_ejercicios);
        img2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img3=(ImageView) findViewById(R.id.image);
        img3.setImageResource(R.drawable.clases_b_15);

        LinearLayout info = findViewById(R.id.info);
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // After returning from the detail screen the countdown stays paused: onStop found
                // isPaused already true and did not set resumeOnStart, so only the continue button
                // restarts it.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Here is checking that it is monthly, biyearly or yearly based subscription purchase is successed or not.
        //If any one is success, the banner will be invisible.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // When any subscription flag is set, setUpBottomBanner is never called, so no ad
            // request is made.
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView data = findViewById(R.id.textPausa);

        data.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds; countdown below becomes 60 * 1000 = 60,000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Draws the bar turned by 180 degrees, so it shrinks from the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_23.this);

        long countdown = duration * 1000;

        ImageView info_Clases = (ImageView) findViewById(R.id.buttonInfoClases);

        info_Clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown the same way as the info row before showing the class info
                // dialog.
                new DialogInfoClase15(Pause_23.this);
            }
        });

        // Runs 60000 ms with a tick every 100 ms. Pause and the other listeners stop it through
        // isPaused and isCanceled, which it checks on its next tick.
        countDownTimer = new CountDownTimer(countdown, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Cancelling happens inside a tick, so a timer can run up to 100 ms after a
                    // control sets a flag.
                    cancel();
                } else {
                    // Integer division truncates, so 59,950 ms left shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example, 45,300 ms / (60 * 10) = 75, so the bar is three quarters full.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }



            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String textString = ejercicioName;
                    // Announces the coming exercise when the pause ends, if speech is on.
                    ttsManager.initQueue(textString);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this,
                        MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task that share its affinity,
                // leaving MainActivity23 as the exercise screen.
                finishAffinity();
            }

        }.start();

        ImageView buttonSettings = (ImageView) findViewById(R.id.buttonClose);

        // Capture button clicks
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_23 activity = Pause_23.this;
                // Building the dialog shows it, and the countdown pauses on its next tick because
                // isPaused is set.
                Pause_23.DialogCerrarRutina dialogCerrarRutina = new Pause_23.DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system share chooser; the
                // countdown is paused first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Capture button clicks
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the sn_weiter prompt before resuming, if speech is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textString);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Restarts from the last saved tick, not from the full 60 s. The first timer is
                // cancelled beforehand, so only the new one runs.
                long timeLeftInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: remaining ms divided by 600 gives a
                            // 0–100 progress value.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Keeps timeRemaining current so a later pause and continue resumes
                            // from here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one plays the whistle and speaks the
                    // name as the pito and voz settings say.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textString = ejercicioName;
                            ttsManager.initQueue(textString);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_23.this,
                                MainActivity23.class);

                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Capture button clicks
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // timeRemaining still holds the last tick's value, which the continue button uses
                // to restart.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textString);
                }
            }
        });

        ImageView izq= findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while the screen goes away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textString = ejercicio0Name;
                    ttsManager.initQueue(textString);
                }

                // Goes back to the MainActivity22 exercise screen; unlike the timer's finish, this
                // uses finish(), so only this activity closes.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView der= findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause and opens MainActivity23 at once, announcing the
                // exercise if speech is on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textString = ejercicioName;
                    ttsManager.initQueue(textString);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue button's listener, so the countdown restarts from timeRemaining
            // and the sn_weiter prompt is spoken if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and flagged for resume; a countdown the user had
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Muestra el diálogo para cerrar la rutina y pausa el ejercicio
        Pause_23.DialogCerrarRutina dialogCerrarRutina = new Pause_23.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Dialog asking whether to leave the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Built on the activity context it receives and shown from its own constructor.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it without clearing isPaused, so the countdown stays
            // paused until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close icon and the dialog's continue button both only dismiss; neither restarts
            // the countdown.
            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar= dialog.findViewById(R.id.buttonContinuar);

            // Listener for the button to dismiss the dialog
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Listener for the button to leave the routine
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exit so onStop does not schedule a resume, then closes this screen
                    // and opens the class screen ClaseB_15Activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * This method is to initialize the bottom banner.
     */
    private void setUpBottomBanner() {
        // The builder marks the DEVICE_ID device as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd; both callbacks are empty, so ad events change nothing
        // on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad loaded.
            }

            @Override
            public void onAdClosed() {
                // Ad closed.
            }
        });
    }

    //TODO Overriding important method to properly work google admob banner
    @Override
    public void onResume() {
        // Forwards resume to the banner; the null check covers the case where the view was never
        // found.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's ad activity while this screen is not in the foreground.
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed, including after finish or
        // finishAffinity.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
