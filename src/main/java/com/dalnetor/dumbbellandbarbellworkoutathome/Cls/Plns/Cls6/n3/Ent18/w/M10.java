/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 35-second countdown, then moves on to the next screen. The countdown
 * state lives in isPaused, isCanceled and timeRemaining, which the buttons and lifecycle callbacks
 * read and write. A running timer cancels itself on its next tick once either flag is set, and the
 * continue button builds a fresh timer from timeRemaining. Timing out or pressing the right arrow
 * opens P11, the left arrow opens P10, and the exit dialog starts Clase6Nivel3Entreno18.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref, which hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Going through the application context means every
        // activity that uses this name opens the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An item id that was never saved reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns only after the value is stored, so a read right
        // after this call sees the new value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds. It is also the base of the progress divisor in the tick
     * handlers.
     */
    private int duration;
    private boolean isPaused = false; // Declare the isPaused field
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. The continue
     * button restarts from this value. It stays 0 until the first such tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. The click handlers only reach it when clicked, and by then
     * it exists.
     */
    private TTSManager ttsManager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Set up click listener on the info button
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused stops the countdown at its next tick while the info dialog is
                // open. The countdown only resumes through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, read below from the assets folder rather than from resources.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);;

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array because GifImageView takes its frames from
        // bytes. If the asset can't be opened, the view stays empty and the rest of the screen
        // still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // copia las variables en datos temporales para que el click listener las pueda usar
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from running out
                // and jumping to P11 while that screen is in front.
                isPaused = true;
                // Intención de abrir la nueva vista
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent); // abrir la vista
            }
        });

        // Obtain a reference to the SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35"); // Duration in seconds

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the outcome. When it is true the banner is hidden and no
        // ad is requested, and the nested biyearly and yearly checks only set the same GONE again.
        // When it is false the banner is loaded, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Hide AdSense ads from this Activity:
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Hide AdSense ads from this Activity:
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Hide AdSense ads from this Activity:
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Resumes after a pause. Any earlier timer is cancelled first, and this new one picks up
        // from timeRemaining.
        ImageView continu = (ImageView) findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see them and cancel it again.
                gifImageView.startAnimation();
                // Restablecer el estado de cancelación cuando se presiona el botón de continuar
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante antes de la pausa
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si isPaused o isCanceled son verdaderos, cancelar el temporizador
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Actualizar el TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Same tick logic as the first timer in onCreate; the progress
                            // arithmetic is worked through there.
                            progressBar.setProgress(progress);


                            // Guardar el tiempo restante
                             timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Llamar al método onCountdownFinish cuando el temporizador haya terminado
                        onCountdownFinish();
                    }


                    // Iniciar el temporizador
                }.start();

                // Spoken only when the "voz" preference is on, and it counts as on when it was
                // never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String st0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(st0);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String st0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(st0);
                }
                // The voice prompt is queued first. The timer keeps going until its next tick sees
                // this flag.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer on its next tick. finish below then
                // closes this screen, so this countdown is never resumed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String st0 = getResources().getString(R.string.pausa);
                    String st1 = ejercicioName;
                    ttsManager.initQueue(st0 + st1);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                // With no transition animation, the switch between exercise screens looks instant.
                overridePendingTransition(0, 0); // Disable animation
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same as the left arrow, but it skips ahead to P11 and announces the next
                // exercise's name instead of this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String st0 = getResources().getString(R.string.pausa);
                    String st1 = ejercicioNext;
                    ttsManager.initQueue(st0 + st1);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Disable animation
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                // The constructor builds and shows the dialog itself. Pausing here keeps the
                // countdown from expiring while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // The chooser lets the user pick which app gets the plain-text link. The countdown
                // stays paused afterwards until continue is pressed.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Set the rotation of the ProgressBar to 180 degrees
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this gives 35,000 ms.
        long durationInMillis = duration * 1000; // Duration in milliseconds

        // First timer. It starts as soon as onCreate runs, with the full 35,000 ms and a 100 ms
        // tick interval.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                    // A tick that finds either flag set cancels this timer and leaves
                    // timeRemaining at the previous tick's value. Otherwise the label shows whole
                    // seconds by integer division, so 12,900 ms shows 12.
                    if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Update the TextView with the remaining time
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Update the ProgressBar
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // Progress is millis / (duration * 10), which is millis / 350 for 35
                        // seconds. So 35,000 ms gives 100, 17,500 ms gives 50, and anything under
                        // 350 ms gives 0: a percentage of the time left.
                        progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                    }
            }

            @Override
            public void onFinish() {
                    // Reaching zero moves straight on to the next exercise.
                    onCountdownFinish();
                }

            // Start the countdown
                }.start();
            }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one. The timer resumes only when
        // onStop had interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button in code reuses its handler, which clears both flags and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Inside onStop(), stop the GIF animation
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resuming. If the user had paused
        // or left, the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once, instead of waiting for a tick while the
            // activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving the screen, and the countdown
        // pauses while the dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Set the progress to zero
        progressBar.setProgress(0);

        // Play a sound if the "pito" preference is true
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays unless "pito" is stored as false.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Speak a message using TTS if the "voz" preference is true
        if (sharedPref.getBoolean("voz", true)) {
            String st0 = getResources().getString(R.string.pausa);
            String st1 = ejercicioNext;
            // The announcement is the pause phrase followed at once by the next exercise's name.
            ttsManager.initQueue(st0 + st1);
        }

            // Always continues to P11 and finishes, so this screen is not left on the back stack.
            Intent intent = new Intent(M10.this, P11.class);
            startActivity(intent);
            overridePendingTransition(0, 0); // Disable animation
            finish();

    }
        /**
         * Builds and shows a confirm dialog from its constructor; the click handlers decide what
         * happens next. Both the close button and the continue button only dismiss it, so the
         * countdown stays paused until the screen's own continue button is pressed.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or a tap outside, with
            // the same effect as the close button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if decline button is clicked, close the custom dialog
            close.setOnClickListener(new View.OnClickListener () {
                 @Override
                 public void onClick (View v) {
                 // Close dialog
                 dialog.dismiss();
                 }
                 });

            // Click listener para salir
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Set isCanceled to true
                isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. Clase6Nivel3Entreno18 is then started from the
                    // application context.
                    finishAffinity();
                 Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class);
                 startActivity(i);
                }
                });

            // Click listener para continuar
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
                }
                });

            dialog.show();
        }
        }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads
        // instead of live ones.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Resume the ad.
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resume, pause and destroy are passed on to the banner so it follows the activity's
            // lifecycle. This also happens when the banner was hidden for subscribers, since the
            // view still exists.
            mBottomBanner.resume();
        }
    }

    // Pause the ad.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy the ad.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the banner's resources; the view must not be used after this call.
            mBottomBanner.destroy();
        }
    }
}
