/*
 * Runs one timed exercise screen: it shows a title, a looping GIF read from assets, and a
 * 40-second countdown on a text view and a progress bar, and when the countdown ends it opens M13
 * and clears the task. Pause, info, share, close and back only raise isPaused, and the running
 * timer cancels itself on its next tick. Continue builds a new timer from the timeRemaining saved
 * by the last tick. Left and right raise both flags and move to M12 or M13. onStop and onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and restart it later by
 * clicking continue. A bottom banner ad is loaded only for users without the monthly subscription
 * flag, and it follows the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; also the progress divisor in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that should stop the countdown; the active timer checks it on each tick
     * and cancels itself, so this flag is the only pause signal.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip arrows and the dialog's exit button, which leave the screen rather than
     * pause; continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick; starts at 0 and is the only input a resumed timer
     * gets.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was still running, so that onStart restarts it
     * once and then clears it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own file, MyPrfDB, opened in mode 0 (private), separate
     * from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a fresh install counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // z44 is the name spoken by the left arrow; z45 is this screen's title and the name spoken
        // on finish and by the right arrow.
        this.ejercicio0Name = getResources().getString(R.string.z44);
        this.ejercicioName = getResources().getString(R.string.z45);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z45);
        this.ejercicioGif = "z45.gif";
        this.ejercicioVideo = "Gd_n6VHpwJQ";

        TextView ejercicioname = findViewById(R.id.titulo);
        ejercicioname.setText(ejercicioName);

        // Inicialización del GifImageView y carga del archivo GIF desde los assets
        final GifImageView gifImageView = findViewById(R.id.gifImageView);
        this.gifImageView = gifImageView;
        // The whole asset is read into memory before it is handed to the view; on an IOException
        // the catch does nothing and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView muscle = findViewById(R.id.ejer13);
        muscle.setImageResource(R.drawable.ic_ejercicios);
        muscle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout btninfo = findViewById(R.id.info);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Config
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the title, description, GIF file name and video id as
                // string extras; the countdown stays paused until continue is pressed after
                // returning.
                Intent i = new Intent(P13.this, DetailActCls.class);
                //En caso de enviar string
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        //ANUNCIO
        // Bottom Banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // With the monthly flag true the banner view is only hidden, so setUpBottomBanner is
            // never called and no ad is requested.
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner = findViewById(R.id.av_bottom_banner);
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner = findViewById(R.id.av_bottom_banner);
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // mBottomBanner is found in both branches, so the lifecycle null checks below pass
            // either way.
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();
        }

        //Ejercicio en pausa
        TextView nameejer = findViewById(R.id.textPausa);
        nameejer.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives durationMillis of 40000; the product is an int widened to long, which
        // holds for any duration up to about 2.1 million seconds.
        duration = Integer.parseInt("40"); // En segundos
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so that it drains from the flipped side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P13.this);

        long durationMillis = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Config
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases20NoEquip(P13.this);
            }
        });

        // The first timer runs the full duration; its handlers are the same as those of the timer
        // built on resume.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside the tick is how a pause takes effect, so
                        // timeRemaining keeps the value from the tick before the pause.
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador actual
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration*10 turns milliseconds into a percentage of the full
                        // length: 40000/400 = 100, 20000/400 = 50. The text shows whole seconds
                        // rounded down, so 39999 reads as 39.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante actual
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // The "pito" and "voz" settings come from the default preferences and
                        // default to true, so the whistle and the spoken name both play unless the
                        // user turned them off.
                        if (sharedPref.getBoolean("pito", true)) {
                            // Reproducir sonido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity, unlike the finish used by the arrows, also closes the
                        // activities below this one that share its affinity, so back from M13
                        // cannot return to this workout chain.
                        finishAffinity();
                    }
                };
        // The timer starts in onCreate, so the countdown runs as soon as the screen is created.
        countDownTimer.start();

        ImageView ExitRoutine = (ImageView) findViewById(R.id.buttonClose);
        ExitRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses; none of its buttons except exit changes the flags, so
                // dismissing it leaves the countdown stopped until continue is pressed.
                new DialogCerrarRutina(P13.this);

                //Config
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Config
                gifImageView.stopAnimation();
                isPaused = true;

                // The share action pauses too and does not resume on return; the chooser sends a
                // fixed plain-text body.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String ShareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, ShareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView btnresume = findViewById(R.id.continuar);
        btnresume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue also serves as the resume path for onStart, so the spoken cue plays
                // after returning to a hidden screen as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                //Config
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Empezar una nueva cuenta regresiva con el tiempo restante guardado
                long remainingTime = timeRemaining;
                // Each resume press builds a fresh timer from the saved timeRemaining. The earlier
                // timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 23450 ms saved, the new timer counts from 23450, and the
                // bar resumes at 58 because the divisor still uses the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador actual
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante actual
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            // Reproducir sonido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausebtn = findViewById(R.id.pausa);
        pausebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Config
                gifImageView.stopAnimation();
                // Only the flag and the GIF change here; the timer stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Config
                isPaused = true;
                // Raising isCanceled as well as isPaused keeps onStop from arming resumeOnStart
                // while this screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise is announced by its own name (z44) before M12 opens.
                    String titleejer = ejercicio0Name;

                    ttsManager.initQueue(titleejer);
                }

                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Config
                isPaused = true;
                // The right arrow announces the same name (z45) that onFinish would speak, then
                // opens M13 without the finishAffinity that onFinish uses.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String titleejer = ejercicioName;

                    ttsManager.initQueue(titleejer);
                }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, since onStop always stops it; at first launch
        // it was already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button restarts the timer from timeRemaining and clears both
            // flags, so nothing else is needed to bring the countdown back.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or left is not armed for resume, so returning after a manual
        // pause still needs a press on continue.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it shows the close dialog
        // and pauses.
        new DialogCerrarRutina(P13.this);

        //Config
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance shows the dialog right away; the object keeps no reference and exists
     * only for that side effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it just like the
            // close and resume buttons do, and all of them leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //IDs
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button retomar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Config
                    isCanceled = true;

                    // Only isCanceled is raised here; the timer still stops on its next tick, and
                    // finish runs before Cl20Act is launched.
                    finish();

                    Intent i2 = new Intent(getApplicationContext(), Cl20Act.class);
                    startActivity(i2);
                }
            });
            retomar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only for unsubscribed users; the request names DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        // Device id for testing Admob
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the Banner from the adView with the adRequest
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the mAdView (no action on ad events)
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

        // The banner is paused, resumed and destroyed with the activity whether it was loaded or
        // only hidden.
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
