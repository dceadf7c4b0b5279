/*
 * Runs one timed exercise in a workout sequence: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a text timer and a progress bar, and then moves to
 * a pause screen. Two flags shared by every handler, isPaused and isCanceled, control the
 * countdown: buttons, dialogs and lifecycle callbacks set them, and the timer's next tick cancels
 * itself. The continue button builds a new timer from the stored remaining time. Voice prompts and
 * a whistle depend on the default shared preferences, while the ad banner depends on subscription
 * flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {


    /**
     * Exercise length in seconds; used for the start time and as the divisor that scales the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions; a running timer cancels itself on
     * its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise; like isPaused, it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each live tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart resumes it; a countdown the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file, while the voice and whistle switches are read
     * from the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY_SUBSCRIBE_VALUE_PREFERENCE) {
        return getPreferenceObject().getBoolean(KEY_SUBSCRIBE_VALUE_PREFERENCE, false);
    }

    public void saveSubscribeItemValueToPref(String KEY_SUBSCRIBE_VALUE_PREFERENCE, boolean value) {
        // commit() writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(KEY_SUBSCRIBE_VALUE_PREFERENCE, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);








        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";


        ImageView fotoEjercicio = findViewById(R.id.image);
        fotoEjercicio.setImageResource(R.drawable.clases_b_07);
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] gif = null;
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be read, the
            // catch leaves the view without animation and setup continues.
            gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies of the exercise data, captured by the info listener and sent to the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imagenEquipamiento = (ImageView) findViewById(R.id.ejer12);
        imagenEquipamiento.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and resumes only through the continue
                // button, because onStop sees the timer already paused and does not set
                // resumeOnStart.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);//valor String
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Spoken after the pause prompt when this exercise ends or is skipped forward.
        ejercicioNext = getResources().getString(R.string.barra_m6_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer starts at 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity12.this);

            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check if the user has already subscribed or not
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The banner is loaded only when the monthly flag is false; when it is true, the banner is
        // hidden and the bi-yearly and yearly flags are read, each true one hiding it again.
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isBiYearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled one is not restarted; it runs from the
                // last stored timeRemaining, so pausing with 12400 ms left resumes at 12400 ms.
                // Any old timer is cancelled first so that two timers never update the views
                // together.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // Same tick logic as the first timer in onCreate.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // actualiza el textview con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // actualiza el valor del progress bar
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Llama a la función initQueue de la clase TTSManager
                // y pasa el texto como parámetro
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detiene el contador
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Unlike the navigation buttons, this only pauses; the screen stays open and the
                // continue button resumes.
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancela el contador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // The pause prompt and the exercise name are joined directly, with no
                    // separator.
                    ttsManager.initQueue(text + text2);
                }
                // The left arrow goes to Pause_12, while the right arrow and the natural end go to
                // Pause_13. The activity finishes with no transition animation.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // desactiva la animación de transición entre actividades
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancela el contador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // desactiva la animación de transición entre actividades
                finish();
            }
        });
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog object is used only for the side effects of its constructor, which
                // builds and shows the dialog. The countdown is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store listing link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180F);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);

        // This local holds only the start length; the field of the same name is first set by the
        // timer's ticks, hence the qualified assignment below.
        int timeRemaining = duration * 1000;

        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            // Pausing never stops the timer directly. It sets isPaused or isCanceled, and the next
            // tick, at most 100 ms later, cancels the timer, leaving timeRemaining at the last
            // value stored.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // actualiza el textview con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // actualiza el valor del progress bar
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    MainActivity12.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue tap, which also restarts the GIF and speaks the
            // continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is running is marked for resume. Cancelling here stops it at once,
        // without waiting for a tick, and timeRemaining keeps the last value stored by a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Show the close routine dialog
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wraps a dialog built and shown by its constructor; no reference to the wrapper is needed
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also close by back or an outside tap. That path,
            // like the X and continue buttons, only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown cancels on its next tick. The dialog is then dismissed and
                    // this activity finished.
                    isCanceled = true;
                    // Opens Clase10ActivityEntreno18 before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not restart the timer; the user must tap the continue button
                    // on the exercise screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer when the count reaches zero. It clears the bar, plays
     * the whistle if "pito" is on (default true), speaks the pause prompt with the next exercise
     * name if "voz" is on, then opens Pause_13 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }


        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // desactiva la animación de transición entre actividades
        finish();
    }

    /**
     * Runs only for users without the monthly flag set. The request registers DEVICE_ID as a test
     * device, and the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so the null checks in these lifecycle methods
        // guard against a missing view in the layout. The banner is resumed, paused and destroyed
        // along with the activity even when it is hidden.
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
