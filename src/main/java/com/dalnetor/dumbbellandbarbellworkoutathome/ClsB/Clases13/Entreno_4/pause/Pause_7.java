/*
 * Runs a 70-second countdown screen for one exercise of a routine: it loads the exercise's GIF,
 * title and text, then counts down with a progress bar, a seconds label, an optional whistle and
 * optional spoken cues. When the countdown ends, the activity opens MainActivity7 and clears its
 * task. The pause, info, share, close and back controls, and onStop, all stop the count by setting
 * isPaused. The running timer sees that flag on its next tick and cancels itself, after saving the
 * remaining milliseconds in timeRemaining. The continue button, and onStart after a stop, build a
 * fresh timer from that saved value. The left and right arrows set isCanceled and jump to
 * MainActivity6 or MainActivity7. A banner ad is shown unless the monthly subscription flag is
 * stored as true in the preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both timers also use it to scale the progress bar, so it must
     * stay non-zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    //ads
    private AdView mBottomBanner;
    //TTS
    private TTSManager ttsManager = null;
    //Pause
    private boolean isPaused = false;
    //cancel
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until the
     * first such tick, and it is the start value for every timer that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, so that onStart can resume it once
     * with the same steps as the continue button.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //inapp
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the subscription flags from the PREF_FILE store, which is separate from the default
     * preferences that hold the sound and voice settings. Mode 0 is the private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the next read.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken only when the left arrow goes back to
        // MainActivity6.
        ejercicio0Name = getResources().getString(R.string.man_m7_22);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";


        final String titulo = ejercicioName;
        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes. An IOException is ignored, so a missing asset
        // leaves the animation empty and the rest of the screen still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //valores iniciales
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageFotoClases = findViewById(R.id.image);
        imageFotoClases.setImageResource(R.drawable.clases_b_04);

        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //show info
        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //leer items comprados del historial
        //check subscribe items
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //1.1 AnadirAnuncios Check if monthly subscription item is currently bought by the user
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the ad is loaded without checking the
        // other flags.
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);

            //2.2 QuitarAnuncios Check if biyearly subscription item is currently bought by the user
            boolean mBiannual = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mBiannual) {
                mBottomBanner.setVisibility(View.GONE);

                //3.3 UsuarioPremium Check if yearly subscription item is currently bought by the user
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            setUpBottomBanner();
        }

        TextView btnPausa = findViewById(R.id.textPausa);
        btnPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 70 seconds for this exercise.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end from the usual fill
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS CODE
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 seconds becomes 70000 ms for a timer that ticks every 100 ms.
        long timerDuration = duration * 1000;


        //show info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the only step taken here. The count stays stopped
                // until the continue button is pressed.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_7.this);

            }
        });

        //START CODE
        //new (duration, intervalo)

        countDownTimer = new CountDownTimer(timerDuration, 100) {

            // A pause does not cancel the timer directly. The next tick sees isPaused or
            // isCanceled, calls cancel() and skips updating timeRemaining, so the last recorded
            // value is the resume point.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = millis / (70 * 10). For example, 70000 gives 100, 35000 gives 50
                    // and 699 gives 0, so the bar tracks the percentage of the full 70 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the voice both default to on when the "pito" and "voz" keys were
                // never saved.
                String resumenWhistle = "pito";
                if (sharedPref.getBoolean(resumenWhistle, true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                String resumen = "voz";
                if (sharedPref.getBoolean(resumen, true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity7 cannot return here. Passing 0, 0 to overridePendingTransition
                // removes the switch animation.
                finishAffinity();


            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused make the timer cancel itself on its next
                // tick while the close dialog is open.
                DialogCerrarRutina dialogEnd = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Pauses first, so the count does not run out while the share chooser is in front.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        // Resumes the count. It clears both flags so that ticks record progress again, and it
        // speaks the localized resume word when voice is on.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resumen = "voz";
                if (sharedPref.getBoolean(resumen, true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Picks up from the last tick seen before the pause; a new timer is built after
                // the old one is cancelled.
                long timerDuration = timeRemaining;

                //new (duration, intervalo)
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers cannot both tick and both reach
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. For example, a pause at 35000 ms restarts the label
                // at 35 and the bar at 50, because the progress still divides by the full
                // 70-second duration.
                countDownTimer = new CountDownTimer(timerDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        String resumenWhistle = "pito";
                        if (sharedPref.getBoolean(resumenWhistle, true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        String resumen = "voz";
                        if (sharedPref.getBoolean(resumen, true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        Pause_7.this.overridePendingTransition(0, 0);
                        // Same ending as the first timer: whistle, spoken exercise name, then
                        // MainActivity7 with the task cleared.
                        finishAffinity();


                    }
                }.start();

            }
        });


        // Pauses without cancelling, so the continue button can pick up from timeRemaining.
        ImageView imageView = findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String resumen = "voz";
                if (sharedPref.getBoolean(resumen, true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                isPaused = true;
                // isCanceled makes any later tick of the running timer cancel it, and onStop then
                // skips setting resumeOnStart.
                isCanceled = true;

                String resumen = "voz";
                if (sharedPref.getBoolean(resumen, true)) {
                    // Speaks the name of the exercise being returned to, not the current one.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                String resumen = "voz";
                if (sharedPref.getBoolean(resumen, true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                // The right arrow skips the rest of the countdown and opens the same next screen
                // that onFinish opens.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, but resumeOnStart is false then, so the first
        // timer is not restarted a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button in code reuses its resume steps, including the spoken
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running gets marked for automatic resume. If a button had
        // already paused it, for example info or share, the user must press continue after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and it pauses the count while the dialog
        // is shown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void setUpBottomBanner() {
        // Builds an ad request tagged with the DEVICE_ID constant as a test device, then attaches
        // a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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


    /**
     * Creating an instance builds and shows the dialog. No reference needs to be kept, because the
     * click listeners capture dialog1.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog1 = new Dialog(context);
            //***************QUITAR TITULO*************//
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog1.findViewById(R.id.buttonCerrar);
            Button buttonYES = dialog1.findViewById(R.id.buttonSalir);
            Button buttonNO = dialog1.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();

                }
            });

            buttonYES.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as cancelled so that a pending tick stops the timer
                    // instead of letting it finish. It then closes this screen and opens
                    // Clase13ActivityEntreno4.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                }
            });
            buttonNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the count stays stopped until continue
                    // is pressed.
                    dialog1.dismiss();

                }
            });

            dialog1.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the resume, pause and destroy lifecycle events. The null checks
        // guard calls that arrive before onCreate has assigned it.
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
