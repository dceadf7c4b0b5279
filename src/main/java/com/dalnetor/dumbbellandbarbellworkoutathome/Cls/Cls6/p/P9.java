/*
 * Runs one timed exercise screen in a workout sequence: it shows the title, an animated GIF from
 * assets and a 40-second countdown, then plays a whistle and speaks the exercise name (each only
 * if enabled in default preferences) and moves to M9. The fields isPaused, isCanceled and
 * timeRemaining are shared by the buttons, the lifecycle callbacks and the timer. Pausing only
 * sets a flag, and the timer cancels itself on its next tick; resuming replaces it with a fresh
 * timer built from the last saved remaining time. The arrow buttons jump to M8 or M9, the close
 * dialog can return to Cl6Act, and a banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds subscription flags. The whistle and voice switches
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns false when the key was never stored, so a user with no saved purchase state is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemKey, value).commit();
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Texts and asset names for the current exercise, set once in onCreate. ejercicio0Name is
     * spoken when the user goes back to the previous screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, used to scale timer ticks to a 0 to 100 progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z23);

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        //ISTRUCCIONES BASICAS
         ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
         // Together with the line above, hides image slots ejer11 to ejer15, which this screen
         // does not use.
         ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
         ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
         ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
         ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

//       CABECERA #1
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. If the asset cannot
        // be read, the screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



//        ICONO 3A IMAGEN
        final ImageView id_icon_img = findViewById(R.id.ejer9);
        id_icon_img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all of its colour with the red tint.
        id_icon_img.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //IMAGEN
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);


        // Final copies are needed so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String image = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View view) {
            gifImageView.stopAnimation();
            // Pausing here makes the timer stop itself on its next tick. The countdown only
            // restarts when the resume button is pressed.
            isPaused = true;

            // The detail screen receives the extras under the keys titulo, desc, gif and video.
            Intent intent = new Intent(P9.this,  DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", description);
            intent.putExtra("gif", image);
            intent.putExtra("video", video);
            startActivity(intent);
            }
        });

        //PREMIOS USUARIO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; setUpBottomBanner is only
        // called when none of them is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) mBottomBanner.setVisibility(View.GONE);
        else {
            setUpBottomBanner();
        }

        // PREPARATE
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //CRONOMETRO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so durationInSeconds is always 40 and timeInMillis below becomes
        // 40000.
        int durationInSeconds = Integer.parseInt("40"); // Valor en seg.
        duration = durationInSeconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because the timer and the buttons all queue
        // speech through it.
        ttsManager.init(this);

        long timeInMillis = durationInSeconds * 1000;

        //DIALOG INFO PLAN
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6NoEquip(P9.this);
            }
        });

        // Ticks every 100 ms. Because ticks check the shared flags, the timer can be stopped from
        // any listener without keeping a reference to it.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 39950 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 maps the remaining time onto 0 to 100. With 40 seconds the
                    // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // timeRemaining is left unchanged here, so it keeps the value from the last
                    // tick before the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so sound and voice play until the user turns them
                // off.
                boolean whistleEnabled = sharedPref.getBoolean("pito", true);
                if (whistleEnabled) SoundPool.playWhistle(getApplicationContext());

                boolean voicesEnabled = sharedPref.getBoolean("voz", true);
                if (voicesEnabled) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M9 does not return to this sequence.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog object shows it. The timer is paused while it is open; its
                // Close and Continue buttons only dismiss it, so the countdown stays stopped until
                // the resume button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //COMPARTIR
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               gifImageView.stopAnimation();
               isPaused = true;

                // Sends a plain-text link to the app's store page through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


//        continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The same resume path is also triggered by onStart through performClick, so the
            // spoken resume cue plays then too.
            boolean voicesEnabled = sharedPref.getBoolean("voz", true);
            if (voicesEnabled) {
                String textToSpeak = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textToSpeak);
            }

            gifImageView.startAnimation();
            isPaused = false;
            // Both flags must be cleared first, or the new timer would cancel itself on its first
            // tick.
            isCanceled = false;

            // If no tick ran before the pause, timeRemaining is still 0 and the new timer is
            // created with 0 ms.
            long remainingTime = timeRemaining;

            // Resuming cancels the paused timer and starts a new one from the saved timeRemaining.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer; any change to one must be copied to
            // the other.
            countDownTimer = new CountDownTimer(remainingTime, 100) {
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
                    boolean whistleEnabled = sharedPref.getBoolean("pito", true);
                    if (whistleEnabled) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeak = ejercicioName; // initQueue
                        ttsManager.initQueue(textToSpeak);
                    }

                    progressBar.setProgress(0);
                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }
       });


        //PAUSA
        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer notices it on its next tick, at
                // most 100 ms later, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true; // Pausa el contador

                boolean voicesEnabled = sharedPref.getBoolean("voz", true); // Verificar si voice está habilitado en las preferencias
                if (voicesEnabled) {
                    String textToSpeak = getResources().getString(R.string.sn_pause); // Obtener la cadena desde recursos
                    ttsManager.initQueue(textToSpeak); // Ejecutar la señal de voz

                }
          }

        });


//        <--
        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused, so onStop will not mark the countdown for
                // automatic resumption while this screen closes.
                isPaused = true;
                isCanceled = true; // Detener el contador

                boolean voicesEnabled = sharedPref.getBoolean("voz", true);
                if (voicesEnabled) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);

                }

                // Unlike onFinish, the arrows call finish and not finishAffinity, so only this
                // screen is removed from the back stack.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


//        -->
        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Detener el contador

                boolean voicesEnabled = sharedPref.getBoolean("voz", true);
                if (voicesEnabled) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);

                }

                // The right arrow skips the rest of the countdown and opens the same next screen
                // that onFinish opens.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });



    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener so the timer is rebuilt from timeRemaining
            // exactly as a manual resume would rebuild it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for auto-resume; one the user paused stays
        // paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //Cerrar con Button fisico
    @Override
    public void onBackPressed() {
        // The hardware back button does not leave directly; it opens the same close confirmation
        // as the close icon and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely inside the constructor, so callers only need to create
     * an instance. Being an inner class, it can change the activity's flags.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context1) {
            final Dialog dialog = new Dialog(context1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap just closes the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //Buttons
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing keeps the timer from restarting and
                    // stops onStop from scheduling a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl6Act.class));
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




    // ANUNCIOS
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null check covers these lifecycle calls if the banner field was never assigned.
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
