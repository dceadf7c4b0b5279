/*
 * Runs a 60-second countdown screen that shows an exercise title and its animated GIF, and opens
 * MainActivity23 when the countdown ends. onCreate wires every control and starts a
 * CountDownTimer. Each tick updates the seconds text, the progress bar and timeRemaining. The
 * shared flags isPaused and isCanceled are set by the buttons and lifecycle callbacks, and the
 * next tick cancels the timer when either is set. Resuming builds a fresh timer from
 * timeRemaining. A bottom banner ad loads unless a stored subscription flag is true, and the voice
 * and whistle cues depend on the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder so that this device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // your test device id

    /**
     * Set by the pause, info, share, close, back and navigation controls and by onStop; a running
     * timer sees it on its next tick and cancels itself, so a pause takes effect within one 100 ms
     * tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned; like isPaused it makes the next tick cancel the timer, and
     * only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by a running tick and is the value continuar
     * restarts from; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running countdown, so that onStart resumes it; pauses made
     * through the controls leave it false.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 opens PREF_FILE with private access through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never stored, so a device with no saved flags counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit writes synchronously, so the flag is stored when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names read the same string resource; ejercicio0Name is spoken by the left button,
        // and ejercicioName by the timer end and the right button.
        ejercicio0Name = getResources().getString(R.string.man_m3_25);
        ejercicioName = getResources().getString(R.string.man_m3_25);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_25);
        // This asset name is opened below for display and is also passed to the detail screen.
        ejercicioGif = "man_m3_25.gif";
        ejercicioVideo = "J9K7aiY9dY0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory before display; if opening or reading fails, the
            // IOException is swallowed and the screen runs without the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        ImageView ejer23 = (ImageView) findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image =(ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies let the anonymous click listener capture these values.
        final String finalTitulo6 = ejercicioName;
        final String finalDesc6 = ejercicioDesc;
        final String finalGif6 = ejercicioGif;
        final String finalVideo6 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return: isPaused
        // is already set, so onStop leaves resumeOnStart false.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo6);
                intent.putExtra("desc", finalDesc6);
                intent.putExtra("gif", finalGif6);
                intent.putExtra("video", finalVideo6);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        Boolean subscribe1Month = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        Boolean subscribe6Month = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        Boolean subscribe12Month = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three subscription flags hides the banner without requesting an ad;
        // otherwise setUpBottomBanner loads one.
        if (subscribe1Month || subscribe6Month || subscribe12Month) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Carga Preferences stored in xml
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del timer
        duration = Integer.parseInt("60");

        //Carga la progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Configura progressbar como reloj
        textView = (TextView) findViewById(R.id.timer);

        // TTS de VOZ
        ttsManager = new TTSManager();
        // The speech engine is initialised with this activity before the timer or any button
        // queues a cue.
        ttsManager.init(this);

        // Iniciamos en Duracion del timer un Contdown Timer
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses; the countdown resumes only through continuar.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_23.this);
            }
        });

        // Ticks every 100 ms from 60000 ms. Example: with 45300 ms left the text shows 45 and
        // progress is 45300 / 600 = 75, so progress runs from 100 down toward 0 over the minute.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer ends itself here and leaves timeRemaining at the
                // last running value; outside this check, only onStop and continuar cancel it
                // directly.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division truncates, so progress only changes each time another 600
                    // ms has elapsed.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // The "pito" and "voz" preferences gate the cues and both count as on when unset. The
            // next exercise screen then opens with no transition, and finishAffinity closes this
            // activity along with those below it in the same affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS de VOZ
                if (sharedPref.getBoolean("voz", true)){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor; the pause set here keeps the
                // countdown stopped while the dialog is open and after it closes.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The pause is set before the chooser takes the foreground, so onStop leaves
                // resumeOnStart false and the countdown stays paused when the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also triggers this listener after a stop, so the resume cue is spoken
                // then as well.
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The resumed timer starts from the last ticked value. The earlier timer is
                // cancelled first, so only the new one runs.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. Progress still divides
                // by the full duration, so a restart at 30000 ms shows 50 rather than 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el valor de timeRemaining
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // TTS de VOZ
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops at its next tick, and timeRemaining keeps
        // the last value for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Cancels the countdown and opens MainActivity22; finish closes only this screen, unlike
        // the timer end, which uses finishAffinity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Abandons the countdown and at once opens MainActivity23, the same screen the timer end
        // opens, closing only this screen.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return. A countdown paused by info, share or the dialogs
        // stays paused until continuar; one paused by onStop resumes.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so each stop resumes once; performClick runs the
        // continuar listener and restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused or
        // cancelled keeps resumeOnStart false, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so callers need no reference
     * to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be closed with back, which, like Cerrar and
            // Continuar, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            // Salir marks the countdown cancelled so any pending tick stops the timer, then closes
            // this screen and opens Clase10ActivityEntreno21.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(intent);
                }
            });

            // Only closes the dialog; the countdown stays paused until the on-screen continuar
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onCreate only when no subscription flag is set; loading runs in the background
     * after loadAd returns.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // The banner follows the activity lifecycle whether it is shown or hidden; the null check
        // covers a layout without the banner view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases the ad view together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
