/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF loaded from assets and a 40-second countdown with a progress bar and seconds label. The
 * flags isPaused and isCanceled are shared by every button, the lifecycle callbacks and both
 * countdown timers, and each tick checks them to decide whether to keep going. Pausing only sets
 * the flag, and the running timer cancels itself on its next tick, while Continuar builds a fresh
 * timer from the saved timeRemaining. When the countdown ends, or the user steps left or right,
 * optional whistle and speech prompts play and the screen is replaced by the neighbouring P12 or
 * P13 activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance drives a single exercise, so the exercise data is set in onCreate and the activity
 * finishes itself whenever it moves to another screen.
 */
public class M12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. This file is
     * separate from the default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Created in onCreate before the first timer starts, and used by the button handlers and by
     * onCountdownFinish to queue spoken prompts.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and step buttons and by onStop. While true, the next
     * tick cancels the running timer without updating the UI.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise was abandoned. Like isPaused it stops the timer on its next tick,
     * and only Continuar clears it again.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It is also the divisor base that maps remaining milliseconds
     * onto the progress scale.
     */
    private int duration;
    private SharedPreferences sharedPref;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a device with no saved flags shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean status) {
        getPreferenceEditObject().putBoolean(key, status).commit();
    }


    /**
     * Exercise data fixed in onCreate. The name is shown and spoken, and the next exercise's name
     * is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the timer. It does not resume on its own, so the user
        // must press Continuar.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);
        //
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the countdown still
        // runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        //
        ImageView instrucciones = (ImageView) findViewById(R.id.ejer12);
        instrucciones.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the exercise's title, description, GIF name and video id,
        // after pausing so the countdown does not run while it is open.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's sound settings, "voz" for spoken prompts and "pito"
        // for the whistle, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, which gives millisInFuture = 40000 below and a progress divisor of 400.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // An active monthly, biyearly or yearly subscription flag hides the banner. Otherwise an
        // ad is requested.
        if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId )
                || getSubscribeItemValueFromPref( SubsActivity.biyearlyId )
                || getSubscribeItemValueFromPref( SubsActivity.yearlyId ) ){
            //Eliminar publicidad
            mBottomBanner.setVisibility( View.GONE );
        } else {
            //Mostrar publicidad
            setUpBottomBanner();
        }


        //CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after a pause by building a new timer from timeRemaining. onStart also triggers
        // it through performClick to resume after the app was backgrounded.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, if the last tick saved 23400 ms, the new timer counts down 23.4
                // seconds, ticking every 100 ms.
                long millisInFuture = timeRemaining;
                long interval = 100;

                // Cancelling the previous timer first keeps two timers from ticking together and
                // overwriting timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer. A pause or cancel is noticed here,
                        // at most one 100 ms interval later, and stops this timer.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 0–100. For example, 20000 / (40 × 10) = 50,
                            // and 40000 / 400 = 100.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Finish when the timer is finished
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });


        //PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing does not cancel the timer directly. The timer stops itself on its next tick, and
        // timeRemaining keeps the last value saved before the flag was set.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                isPaused = true;
            }
        });


        //IZQUIERDA
        ImageView buttonIzq = (ImageView) findViewById(R.id.left);
        // Steps back to P12. Both flags are set first so the running timer stops on its next tick
        // instead of finishing and opening P13.
        buttonIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message += ejercicioName;
                    ttsManager.initQueue(message);
                }

                // The zero transition animations make the switch instant, and finish removes this
                // screen from the back stack.
                Intent i = new Intent(M12.this, P12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        //DERECHA
        ImageView buttonDer = (ImageView) findViewById(R.id.right);
        // Skips forward to P13, the same screen that opens when the countdown ends, and speaks the
        // next exercise's name.
        buttonDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    message += ejercicioNext;
                    ttsManager.initQueue(message);
                }

                Intent i = new Intent(M12.this, P13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CERRAR
        ImageView buttonCerraar = (ImageView) findViewById(R.id.buttonClose);
        // Opens the quit confirmation and pauses. Choosing to continue in that dialog only
        // dismisses it, so the timer stays stopped until Continuar is pressed.
        buttonCerraar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Shares plain text through the system chooser. The countdown is paused while the chooser
        // is open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent1, "Share with"));
            }
        });


        // The views are looked up before the timer starts, because every tick writes to both of
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as progress drops
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Cuenta atrás
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms. The long type keeps the interval in milliseconds as CountDownTimer
        // expects.
        long millisInFuture = duration * 1000;
        long interval = 100;

        // Starts the first countdown automatically when the screen opens. Later runs come from the
        // Continuar handler, which replaces this timer.
        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds label uses integer division, so 39999 ms shows 39 and the last
                // second before finishing shows 0.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Finish when the timer is finished
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so it resumes only once per return to the
        // foreground.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets its timer cancelled and marked for
        // resumption. A user pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the same quit confirmation as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    ///////////CUENTA ATRÁS////////////////
    private void onCountdownFinish () {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Runs only when a timer reaches zero without being paused. It plays the whistle if "pito"
        // is enabled, then announces the next exercise if "voz" is enabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            message += ejercicioNext;
            ttsManager.initQueue(message);
        }
        // Jump to the next activity
        Intent i = new Intent(M12.this, P13.class);
        // Moves on to P13 and finishes, so back from P13 does not return to this finished
        // exercise.
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }




    ////////////ADS///////////

    private void setUpBottomBanner() {
        // The request is built with the device registered as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on the screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner. The null checks guard calls that could come
     * before the view has been looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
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




    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless, untitled confirmation dialog as soon as it is
         * constructed. The instance itself is never kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCancelar_dialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir_dialog = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar_dialog = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCancelar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quitting sets isCanceled so any pending tick stops the timer, closes every activity
            // in this task's affinity, then opens C5N2E1 as a fresh start.
            btnSalir_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();//terminar
                    Intent intentInicio = new Intent(getApplicationContext(), C5N2E1.class);
                    startActivity(intentInicio);
                }
            });

            // Continuing only dismisses the dialog, the same as the close icon, and does not clear
            // isPaused.
            btnContinuar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
