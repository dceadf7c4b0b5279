/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and its GIF,
 * counts down 10 seconds on a text label and a progress bar, then opens M5. Pausing works through
 * flags: each control that pauses sets isPaused or isCanceled, and the running timer cancels
 * itself on its next tick, leaving timeRemaining at the last value it recorded. Continuar starts a
 * fresh timer from timeRemaining, and onStop and onStart reuse that path to suspend and resume
 * when the screen leaves view. Whistle and spoken cues follow the "pito" and "voz" preferences,
 * and the ad banner is hidden when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" and "voz" sound switches; this is a
     * different store from the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it keeps the bar
     * proportional.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers' onTick: once it is true, the next tick cancels the timer instead of
     * updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, so neither onTick nor onStop treats the countdown as
     * merely paused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar and the onStart resume
     * restart from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;


    public P5() {
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription store.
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
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The countdown is flagged as paused and the GIF stopped before the info dialog is
        // created, so the timer stops on its next tick while the dialog is up.
        ImageView boton_info_clases = findViewById(R.id.buttonInfoClases);
        boton_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(P5.this);
            }
        });

        // Spoken when the left button goes back to M4, while ejercicioName is spoken on finishing
        // or moving forward.
        this.ejercicio0Name = getResources().getString(R.string.z39);
        this.ejercicioName = getResources().getString(R.string.z43);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z43);
        this.ejercicioGif = "z43.gif";
        this.ejercicioVideo = "4h8Kr1iYGqs";

        TextView tituloTEX = (TextView) findViewById(R.id.titulo);
        tituloTEX.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because GifImageView takes a byte array; on
            // an IOException the view is left without an animation and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        final ImageView boton_rojo = findViewById(R.id.ejer5);
        boton_rojo.setImageResource(R.drawable.ic_ejercicios);
        boton_rojo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image_tabata = findViewById(R.id.image);
        image_tabata.setImageResource(R.drawable.clases_06);

        // Copied into final locals so the anonymous click listener captures these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Subscribe Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and then no ad request is made
        // at all.
        boolean subscribedForMonthlyItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean subscribedForBiYearlyItem = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean subscribedForYearlyItem = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if(subscribedForMonthlyItem || subscribedForBiYearlyItem || subscribedForYearlyItem){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Pausa
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Read once here and consulted again each time a cue might play, so a preference change
        // made during the countdown is honoured at that moment.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string into duration, so the countdown is 10 seconds.
        String text = "10";
        this.duration = Integer.parseInt(text);
        this.progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite end as the countdown runs.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 10 * 1 * 1000 gives 10000 ms.
        final long durationMillis = (long) (duration * 1 * 1000) ;
        // Created with a 100 ms tick interval, so the label and the bar refresh several times per
        // second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, giving 10000 ms → 100 and 5000 ms → 50, a
                    // value proportional to the time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Here this is the timer itself, so a pause or cancel takes effect on the
                    // first tick after the flag is set, and timeRemaining keeps the previous
                    // tick's value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakingText = ejercicioName;
                    ttsManager.initQueue(speakingText);
                }
                progressBar.setProgress(0);

                // Mover al siguiente
                Intent siguiente = new Intent(P5.this, M5.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from M5 does not return to earlier exercise screens.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Boton Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirmation dialog and pauses the countdown; it stays paused until
                // continuar is tapped or Salir leaves the routine.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Boton Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, since the chooser covers this screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar first announces the resume, then clears both flags so the new timer's
                // ticks are not cancelled straight away.
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakingText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakingText);
                }
                // Reanudar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded remaining time rather than the full duration.
                long durationMillis = timeRemaining;
                // The old timer may not have reached a tick since the pause and would otherwise
                // keep running beside the new one; cancelling it keeps a single timer alive, so M5
                // opens only once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the same
                            // fraction where it stopped instead of restarting from full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish follows "voz" and "pito".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speakingText = ejercicioName;
                            ttsManager.initQueue(speakingText);
                        }
                        progressBar.setProgress(0);

                        // Mover al siguiente
                        Intent siguiente = new Intent(P5.this, M5.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        // Boton Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick and timeRemaining holds the
                // value shown at that moment.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakingText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakingText);
                }
            }
        });
        // Boton Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop, which runs as
                // this screen finishes, does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakingText = ejercicio0Name;
                    ttsManager.initQueue(speakingText);
                }

                // Mover al anterior
                Intent anterior = new Intent(P5.this, M4.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, leaving the rest of the task in
                // place.
                finish();
            }
        });
        // Boton Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops the countdown the same way as going back, then opens the
                // same next screen that onFinish opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakingText = ejercicioName;
                    ttsManager.initQueue(speakingText);
                }

                // Mover al siguiente
                Intent siguiente = new Intent(P5.this, M5.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays paused until continuar is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so the resume cue is spoken when "voz" is on
            // and the new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running; one already paused or cancelled is
        // left as it is, so onStart does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick, so no tick or finish runs while
            // the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it asks for confirmation
        // and pauses the countdown while the dialog is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the instance itself is not kept, and the
     * buttons act on this activity through the outer class's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing Back dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing from the dialog only dismisses it; the countdown still needs
            // the continuar button to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so the paused timer is not
                    // resumed by onStop or onStart and never reaches onFinish.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onCreate only when no subscription flag is set; it loads one banner request with
     * the configured test device.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Esto para cuando salimos y entramos a la app
    @Override
    public void onResume() {
        // mBottomBanner is checked for null because it is assigned only in onCreate; when the user
        // is subscribed the banner is hidden but still receives these lifecycle calls.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Pausing the banner here pairs with the resume in onResume each time the screen loses or
        // regains focus.
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Destroying the banner here releases it with the activity, after which it gets no further
        // lifecycle calls.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
