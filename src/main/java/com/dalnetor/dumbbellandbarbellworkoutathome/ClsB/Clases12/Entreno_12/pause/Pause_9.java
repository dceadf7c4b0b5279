/*
 * Runs a 60-second countdown screen shown between two exercise screens of a workout. While it
 * counts down it shows the next exercise's title, looping GIF and images, plus an ad banner unless
 * a subscription flag is stored. A shared isPaused/isCanceled pair lets every button, the close
 * dialog and the lifecycle callbacks stop the running timer. timeRemaining, written on each tick,
 * lets the continue button build a fresh timer from where the old one stopped. When a timer
 * finishes, or the right arrow is pressed, it opens MainActivity9; the left arrow opens
 * MainActivity8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * GIF of the upcoming exercise, loaded from assets; it is stopped whenever the countdown is
     * paused and restarted on continue or onStart.
     */
    private GifImageView gifImageView;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (spoken cue) switches, both of
     * which count as on when unset.
     */
    private SharedPreferences sharedPref;
    // Contador de tiempo
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    // Text To Speech
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick, so setting it true stops the running timer at its next tick; continue
     * and the lifecycle code also read and reset it.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit dialog when the screen is being left, so a later onStop does
     * not mark the timer for resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the starting length of the timer that the
     * continue button creates.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current; the continue handler replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicio0Name;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Separate preference file holding the subscription flags, apart from the default preferences
     * that hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";// Nombre del archivo preferencias
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor mPrefsPrivateEditor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return mPrefsPrivateEditor;
    }

    /**
     * Returns false for any key never saved, so a user with no stored purchase flags is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        boolean result = pref.getBoolean(key, false);
        return result;
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor prefsPrivateEditor = getPreferenceEditObject();
        // commit() writes synchronously before returning, so a read right after sees the new
        // value.
        prefsPrivateEditor.putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing the orientation keeps a rotation from recreating the activity, which would start
        // a second countdown from the full 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Always be Portrait mode
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names hold the same string resource; ejercicio0Name is the one spoken by the left
        // arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets into a byte array because GifImageView takes raw bytes;
            // if the asset cannot be opened, the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView iv9 = (ImageView)findViewById(R.id.ejer9);
        iv9.setImageResource(R.drawable.ic_ejercicios);
        iv9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iv = (ImageView)findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_b_09);


        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout musicActivityButtonInfo = (LinearLayout) findViewById(R.id.info);
        musicActivityButtonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                    // The detail screen gets title, description, GIF file and video id as extras;
                    // isPaused is already true, so the countdown stops while it is shown.
                    Intent intent = new Intent(Pause_9.this, DetailActCls.class);

                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);

                    startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // GONE BANNER SIN PUBLICIDAD, VISIBLE BANNER CON PUBLICIDAD
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView btn1 = (TextView) findViewById(R.id.textPausa);
        btn1.setText(R.string.preparate);

        // PreferenceManager(Opciones)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value goes through a String and back, so duration ends up as the plain int 60
        // seconds.
        int p = 60;
        String a = String.valueOf(p);
        duration = Integer.parseInt(a);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side as the countdown
        // shrinks.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds become 60000 ms for the timer, which ticks every 100 ms.
        final long millisInFuture = duration * 1000;
        // Boton Información Ejercicio

        ImageView infoEjercicios = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_9.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or cancel does not stop the timer directly; the next tick sees the flag
                // and calls cancel(), so the display and timeRemaining freeze at the previous
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division shows whole seconds; for example, 45900 ms left shows 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (600 ms) turns the time left into a 0–100 scale:
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {

                // Whistle and speech at the end are each switched by their own preference, and
                // both play unless the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    // TTS
                    String speakString = ejercicioName;
                    // The exercise name is spoken as the next screen opens.
                    ttsManager.initQueue(speakString);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the same task, so
                // Back from MainActivity9 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

       //Botón Cerrar Pausa Clases
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens first, then the GIF and countdown are paused; the dialog's
                // own buttons do not restart them.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHAREAPP
        ImageView sharePause = (ImageView) findViewById(R.id.buttonShare);
        sharePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown, so the time does not run out while the
                // chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuarClase = (ImageView) findViewById(R.id.continuar);
        continuarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue here uses the sn_weiter string; onStart also reaches this handler
                // through performClick, so a resume after onStop speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    // TTS
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The last ticked time is taken before the old timer is cancelled, so the new
                // timer continues from it; for example, 37400 ms left gives a new 37400 ms timer.
                long remainingMillis = timeRemaining;

                // Cancelling first stops a timer that is still running, so two timers do not tick
                // and finish at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar keeps its place
                            // on the 0–100 scale after a resume and does not jump back to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    // Same end sequence as the first timer: optional whistle and speech, empty
                    // bar, then MainActivity9 with the back stack cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausarClase = (ImageView) findViewById(R.id.pausa);
        pausarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only raises the flag; the display keeps the last tick until continue
                // builds a new timer from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);

                }
            }
        });

        //Botón Izquierda
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick and stops onStop from
                // marking the screen to resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);

                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() here keeps the older activities in the stack, unlike the timer's
                // finishAffinity().
                finish();
            }
        });

        //Botón Derecha
        ImageView skip = (ImageView) findViewById(R.id.right);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping goes to the same screen as a finished countdown, but right away and
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);

                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick() runs the continue handler, which builds a new timer from
            // timeRemaining and resets both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is marked for resuming only if it was running; a countdown the user paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer right away, so it cannot finish and open the next
            // screen while this one is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown, the same as the close button.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation dialog built in its constructor; as an inner class it sets the activity's
     * isCanceled and starts activities on it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirEntreno = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarEntreno = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user must press continue to restart
                    // the countdown.
                    dialog.dismiss();
                }
            });

            salirEntreno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so the onStop that follows does not set
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    // Leaving returns to the workout's class screen in place of the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));

                }
            });
            continuarEntreno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Banner Google AdMob
    private void setUpBottomBanner() {


        // The request names a test device and is then handed to the banner; the listener's
        // callbacks do nothing.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner is paused, resumed and destroyed along with the activity, even when it was
        // hidden for subscribers and never loaded.
        if (mBottomBanner != null){mBottomBanner.resume();}
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){mBottomBanner.pause();}
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null){mBottomBanner.destroy();}
    }

}
