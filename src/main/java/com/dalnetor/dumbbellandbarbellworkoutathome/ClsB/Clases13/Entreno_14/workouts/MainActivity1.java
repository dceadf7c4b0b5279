/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds with a text timer and a progress bar, then whistles, speaks the
 * next exercise and moves to Pause_2. The flags isPaused and isCanceled are shared by the buttons,
 * the exit dialog and onStop. A running CountDownTimer checks them on each 100 ms tick and cancels
 * itself once either is set, leaving timeRemaining at the last ticked value. Tapping continue
 * builds a new timer from timeRemaining, which is how pauses, the details screen and
 * onStop/onStart resume. Ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    // Deklaration der Variablen
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It starts at 0
     * and is the value the continue handler restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was actually running, so onStart resumes on its own only
     * in that case. A timer the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It gives the starting milliseconds and
     * the progress divisor.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built in this activity as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * A key that was never saved reads as false, so an absent flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout-Zuweisung
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext holds the same string as the title and is what gets spoken before the
        // pause screen.
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView textViewE = (TextView) findViewById(R.id.titulo);
        textViewE.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF asset is read into memory and handed to the view. On an IOException the
        // view stays empty and the screen carries on without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The pause is made by flag only, and the running timer cancels itself on its next tick.
        // Because isPaused is already true, onStop will not set resumeOnStart, so the user taps
        // continue on returning.
        info.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                // Transferieren Sie die Daten in ein anderes Aktivitäts-Layout
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold the user settings read in this class: voz for speech and
        // pito for the whistle. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);
        String time = "35";
        // 35 seconds, so the first countdown runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(time);

        ImageView ejercicioInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        ejercicioInfo.setOnClickListener(new OnClickListener() {
            // Pauses the same way as the info row before creating the info dialog.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 dialogInfoClase2 = new DialogInfoClase9Entreno7(MainActivity1.this);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever the monthly flag is true; the nested checks only hide
        // it again. When the flag is false, the banner ad is requested instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // mensual
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // 6 meses
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // anual
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Sprechen Sie den angegebenen Text aus
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the field, not a fresh duration. After a pause at, say, 20400 ms, the new
                // timer counts down the remaining 20.4 s rather than restarting at 35 s.
                long timeRemaining = MainActivity1.this.timeRemaining;
                // The previous timer is canceled first so that two timers never write the shared
                // fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Setzen Sie den Text für den TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Legen Sie den Fortschritt für das Fortschrittsbalkensymbol fest
                            progressBar.setProgress(progress);
                            // Speichern Sie die verbleibende Zeit, um später fortzufahren
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, the timer stops itself, and timeRemaining
                            // keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Speaks only when the voz setting is on or was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    // Holen Sie sich den Sprachausgabetext aus den logischen Ressourcen
                    String textToSpeak = getResources().getString(R.string.sn_weiter);

                    // Beginnen Sie mit der Wiedergabe der Warteschlange
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sprechen Sie den angegebenen Text aus

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    // Beginnen Sie mit der Wiedergabe der Warteschlange
                    ttsManager.initQueue(textToSpeak);
                }
                // The running timer notices this on its next tick, within about 100 ms.
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Unlike close and back, this also sets isCanceled. Tapping continue clears both
                // flags, so the exercise can still be resumed after the dialog.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Sprechen Sie den angegebenen Text aus
                isPaused = true;
                // Both flags stop the current timer. This activity is not finished, so coming back
                // from Pause_2 leaves it paused until continue is tapped.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String queue = ejercicioNext;
                    // Beginnen Sie mit der Wiedergabe der Warteschlange
                    ttsManager.initQueue(textToSpeak + queue);
                }
                Intent pausa = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pausa);
                // Zero for both animations disables the activity transition.
                overridePendingTransition(0, 0);

            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Share-Button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ianterno = new Intent(Intent.ACTION_SEND);
                ianterno.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                ianterno.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(ianterno, "Share with"));
            }
        });


        // Wir holen die 'textView' und 'progressBar'
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the shrinking value drains from the opposite end.
        progressBar.setRotation(180);
        // These views must be assigned before either timer starts, because every tick writes to
        // them.
        textView = (TextView) findViewById(R.id.timer);



        // Timer-Objekt und nähere Umstände

        ttsManager = new TTSManager();
        // Initialized before the first timer starts, since onCountdownFinish and the button
        // handlers speak through it.
        ttsManager.init(this);

        // duración en milisegundos
        int durationIncremental = duration * 1000;
        // Wir erstellen ein neues Objekt über den CountDownTimer

            countDownTimer = new CountDownTimer(durationIncremental, 100) {

                // Same tick logic as the continue handler, but this first timer starts from the
                // full 35000 ms.
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Setzen Sie den Text für den TextView
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        // Legen Sie den Fortschritt für das Fortschrittsbalkensymbol fest
                        progressBar.setProgress(progress);
                        // Speichern Sie die verbleibende Zeit, um später fortzufahren
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }


                public void onFinish() {
                    onCountdownFinish();
                }

            }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so a later exit has a fresh ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is requested here so an ad can be ready before the exit dialog may need
        // it.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once. The simulated click
        // goes through the continue handler, which restarts the timer from timeRemaining and
        // speaks the resume phrase if voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume. If the user had paused or
        // canceled, onStart leaves it that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly here rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; the exit dialog decides, and the timer is paused
        // meanwhile.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from both timers' onFinish. It resets the bar, plays the cues the settings allow,
     * opens Pause_2 and finishes this activity, so back from the pause screen does not return to
     * the finished exercise.
     */
    private void onCountdownFinish() {


        // Fortschrittsbalken zurücksetzen
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            // Pfeife
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            // Holen Sie sich den Sprachausgabetext aus den logischen Ressourcen
            String textToSpeak = getResources().getString(R.string.pausa);
            // The pause phrase and the next exercise name are joined with no separator into one
            // utterance.
            String textNext = ejercicioNext;

            // Beginnen Sie mit der Wiedergabe der Warteschlange
            ttsManager.initQueue(textToSpeak + textNext);
        }

        Intent pausa = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(pausa);
        overridePendingTransition(0, 0);
        finish();


    }

    /**
     * The constructor builds, wires and shows the exit dialog. Callers discard the instance
     * because all the work happens there.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {


            // Cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap closes it like the close icon, and the
            // timer stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Attribute
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonKontinuity = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The routine screen is started; the dialog is dismissed and this activity
                    // finished at the end.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));

                    // Only the monthly flag matters here. When it is true nothing is shown,
                    // whatever the inner checks find; when it is false the interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // mensual
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // 6 meses
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // anual
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finishing so that any timer still alive cancels itself on its
                    // next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonKontinuity.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the timer stays paused until continue is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from onCreate, and only for users without the monthly flag. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder() // AdRequest-Objekt erstellen
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Setzen Sie einen AdListener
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
        // überprüfen Sie, ob dies null ist, um eine NullPointerException zu vermeiden, wenn die Anzeige nicht initialisiert wurde
        if (mBottomBanner != null) {
            // mBottomBanner is assigned in onCreate for subscribers too, so the hidden banner
            // still receives these lifecycle calls.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // überprüfen Sie, ob dies null ist, um eine NullPointerException zu vermeiden, wenn die Anzeige nicht initialisiert wurde
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // überprüfen Sie, ob dies null ist, um eine NullPointerException zu vermeiden, wenn die Anzeige nicht initialisiert wurde
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Both the first load and every reload after a close go through here.
     */
    private void requestNewInterstitial() {
        // Testgeräte und Simulatoren einrichten
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
