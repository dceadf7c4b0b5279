/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from the app's assets, then counts down 40 seconds with a text label and a progress
 * bar. When the count reaches zero it plays a whistle and/or speaks, according to the user's
 * settings, then opens M7. The isPaused and isCanceled flags are shared by every button and
 * lifecycle callback: a running timer cancels itself on its next tick once either flag is set, and
 * the last remaining time stays in timeRemaining. The continue button, also triggered from onStart
 * after the screen was hidden mid-count, starts a fresh timer from that saved time. Left and right
 * buttons jump to M6 or M7, and a banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor when progress is computed in onTick, so
     * it must stay above zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every button that interrupts the exercise and cleared only by the continue button; a
     * timer that sees it true cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left or right button or the exit dialog. Like isPaused, it
     * stops the running timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, so onStart resumes it automatically; a screen
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * The file is opened with mode 0 (private to the app); it holds the subscription flags, apart
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemName, false);
    }
    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String ItemName, boolean Value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemName, Value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(P7.this);

            }
        });


        //Variable descripcion Ejercicio
        ejercicio0Name = getResources().getString(R.string.z49);
        // ejercicio0Name, read just above, is spoken only when the left button goes back to M6;
        // ejercicioName is the title shown here and is spoken when the screen moves on to M7.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name opened below, and also passed to the detail screen as the "gif" extra.
        ejercicioGif = "z55.gif";
        // Passed unchanged to DetailActCls as the "video" extra; nothing else in this screen uses
        // it.
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is ignored and the screen keeps running
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        ImageView imgTimeEjercicio = (ImageView) findViewById(R.id.ejer7);
        imgTimeEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with the red colour resource while keeping its shape.
        imgTimeEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu =ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the count; returning to it does not resume, so the user
        // has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Banner Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Subscription: check if item is subscribed or not. If subscribed then remove banner ads from the screen.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Remove Ads if Subscribed to remove ads
            mBottomBanner.setVisibility(View.GONE);

        } else {
            // If not subscribed, then show ads.
            setUpBottomBanner();
        }


        // Sets the label above the timer to the prepare text.
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Initialize the countdown timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 seconds for this exercise.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so as progress falls the bar shrinks toward the opposite end from
        // an unrotated bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // One speech manager serves every announcement on this screen; the activity is passed as
        // its context.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Start the countdown
        final long millisInFuture = duration * 1000;
        // 40 s × 1000 = 40000 ms in the future, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel does not stop the timer directly; the next tick sees the flag
                // and cancels.
                if (!isPaused && !isCanceled)    {
                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time over duration × 10 gives a value from 100 down to 0, e.g.
                    // 40000 / 400 = 100 at the start, 20000 / 400 = 50 halfway and 12300 / 400 =
                    // 30 (integer division).
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update the progress bar
                    progressBar.setProgress(progress);
                    // Saved on every live tick so the continue button can restart from the exact
                    // point of the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here leaves timeRemaining at the last live tick's value.
                    cancel();
                }
            }

            // The "pito" and "voz" settings both default to true, so without stored preferences
            // the whistle plays and the name is spoken before M7 opens.
            public void onFinish() {
                // Beep
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }

                // Empties the bar, since the last live tick may have left a small non-zero value.
                progressBar.setProgress(0);
                //Descanso
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to M7 instant.
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from M7 does not return here.
                finishAffinity();
            }
        }.start();



        // The close button opens the exit dialog and pauses; the dialog's constructor shows it, so
        // no reference is kept.
        ImageView buttonClases = (ImageView) findViewById(R.id.buttonClose);
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Sharing pauses the count and sends a plain-text store link through the system chooser;
        // the count is not resumed on return.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation();
                                               isPaused = true;

                                                   // Compartir rutina
                                                   Intent intent = new Intent(Intent.ACTION_SEND);
                                                   intent.setType("text/plain");
                                                   intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                                   startActivity(Intent.createChooser(intent, "Share with"));


                                           }

                                       });



        // The continue button is the only path that clears both flags and restarts counting;
        // onStart also reaches it through performClick.
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (sharedPref.getBoolean("voz", true)) {
                                                       String speechText = getResources().getString(R.string.sn_weiter);
                                                       ttsManager.initQueue(speechText);
                                                   }

                                                   // Restarts the GIF that every pausing action
                                                   // stopped.
                                                   gifImageView.startAnimation();
                                                   isPaused = false;
                                                   isCanceled = false;


                                                   // Cancels any timer still running, so pressing
                                                   // continue during a live count does not leave two
                                                   // timers updating the same views.
                                                   if (countDownTimer != null) {
                                                       countDownTimer.cancel();
                                                   }
                                                   // The new timer starts from the saved time, e.g. a
                                                   // pause at 12300 ms gives a 12300 ms timer whose
                                                   // first progress value is 30, because the divisor is
                                                   // still the full duration.
                                                   countDownTimer = new CountDownTimer(timeRemaining, 100) {

                                                       public void onTick(long millisUntilFinished) {
                                                           if (!isPaused && !isCanceled)    {
                                                               // Update the text view with the remaining time
                                                               textView.setText(String.valueOf(millisUntilFinished / 1000));

                                                               int progress = (int) (millisUntilFinished / (duration * 10));

                                                               // Update the progress bar
                                                               progressBar.setProgress(progress);
                                                               timeRemaining = millisUntilFinished;
                                                           } else {
                                                               cancel();
                                                           }
                                                       }

                                                       // Same finish as the first timer: whistle, spoken
                                                       // name, empty bar, instant switch to M7 and
                                                       // finishAffinity.
                                                       public void onFinish() {
                                                           // Beep
                                                           if (sharedPref.getBoolean("pito", true)) {
                                                               SoundPool.playWhistle(getApplicationContext());
                                                           }
                                                           if (sharedPref.getBoolean("voz", true)) {
                                                               String speechText = ejercicioName;
                                                               ttsManager.initQueue(speechText);
                                                           }
                                                           progressBar.setProgress(0);
                                                           //Descanso
                                                           Intent intent = new Intent(P7.this, M7.class);
                                                           startActivity(intent);
                                                           overridePendingTransition(0, 0);
                                                           finishAffinity();

                                                       }
                                                   }.start();

                                               }
                                           });

        // The pause button only sets the flag and stops the GIF; the timer stops itself on its
        // next tick.
        ImageView buttonPauseResume = (ImageView) findViewById(R.id.pausa);
        buttonPauseResume.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     gifImageView.stopAnimation();
                                                     isPaused = true;
                                                     if (sharedPref.getBoolean("voz", true)) {
                                                         String speechText = getResources().getString(R.string.sn_pause);
                                                         ttsManager.initQueue(speechText);
                                                     }
                                                 }
                                             });


        // Setting both flags stops this screen's timer before M6 opens; finish() closes only this
        // activity.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }
                //Atras
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips to M7 at once, without the whistle that the finished countdown would play.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                //Adelante
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Also runs on first start, when resumeOnStart is still false, so only the animation starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume again; the click
        // also speaks the continue text when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is remembered for resuming; a count already paused by the user
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick may arrive to see the flag while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so back never closes the screen; it pauses and opens the exit dialog
     * instead.
     */
    @Override
    public void onBackPressed() {
        // comentar esta linea para que cuando precione boton atras no haga nada.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance creates and shows the exit dialog; the dialog closes through its own
     * buttons, so the instance is not stored.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, which leaves the exercise paused.
            mDialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            Drawable alphaback = new ColorDrawable(Color.TRANSPARENT);
            mDialog.getWindow().setBackgroundDrawable(alphaback);
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // Exiting marks the timer canceled, closes this screen and opens
            // Clase6Nivel1Entreno22.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));
                }
            });

            // The dialog's continue only dismisses it; counting resumes only when the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();

        }
    }

    /**
     * Called only when no subscription flag is set. The request marks DEVICE_ID as a test device,
     * and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * Forwards resume to the banner. The null check guards a banner view that findViewById did not
     * find; a hidden banner is still resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
