/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from the app assets and a 40-second countdown, and it hides the bottom ad banner when a
 * stored subscription flag is set. The countdown, the pause and resume buttons and the lifecycle
 * callbacks all share the isPaused, isCanceled and timeRemaining fields, and a pause takes effect
 * when the running timer next ticks and cancels itself. Resuming builds a fresh timer from
 * timeRemaining, and a finished countdown or the right arrow moves on to M11, while the left arrow
 * goes back to M10 and the close dialog returns to Clase6Nivel3Entreno1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {
    /**
     * Set by every control that halts the countdown; whichever timer is running checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the close dialog, so a timer still ticking
     * cancels on its next tick instead of updating a screen that is closing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts its new timer from
     * this value, so the time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop halted a running countdown, so onStart resumes it rather than
     * overriding a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to the previous exercise and ejercicioName when
     * moving on; the GIF name is an asset file, and the video string is passed to the detail
     * screen.
     */
    String ejercicioName, ejercicioGif, ejercicio0Name, ejercicioDesc, ejercicioVideo;

    /**
     * Name of the preference file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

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
    // proveer el valor si se no se encentra lo da falso
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    // almacenar los valores de las subscripciones
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean isSubscribed) {
        // commit writes to storage before returning; its boolean success result is not checked.
        getPreferenceEditObject().putBoolean(subscriptionId, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking the screen to portrait means rotating the device does not recreate the activity,
        // which would otherwise restart the countdown from the beginning.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; the dialog
                // is not kept in a field, and only continuar resumes the countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno1 infoDialog = new DialogInfoClases6Nivel3Entreno1(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because the view takes a byte array; if the asset
        // cannot be opened, the exception is dropped and the view stays empty while the rest of
        // the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // The detail screen opens over this one with the countdown already paused, so when onStop
        // runs it does not mark the timer for resuming, and only continuar restarts it after the
        // user returns.
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(P11.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; when none is stored, each
        // lookup defaults to false and an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // ocultar anuncios si se compró un paquete
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the sound settings: "pito" switches the whistle on or off
        // and "voz" the spoken cues, and both count as on when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also sets the divisor that turns the remaining
        // milliseconds into a progress value.
        duration = Integer.parseInt("40") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties in the opposite direction as the time runs down.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P11.this);

        // Ticks every 100 ms over duration * 1000 ms, which is 40000 ms here.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    //TIMER the Timer 1000= 1second
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration: 40 * 10 = 400, so 40000
                    // ms gives 100, 20000 ms gives 50 and 399 ms gives 0 by integer division.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled flag cancels the timer from inside its own tick, so a
                    // pause lands at most one tick interval after the flag is set, and
                    // timeRemaining keeps the last running value.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are queued before the screen is left.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from M11 does not return into the finished exercise.
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button pauses the countdown before the dialog asks whether to leave;
                // choosing to stay leaves it paused until continuar is pressed.
                DialogCerrarRutina cerrarDialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Verificar el estado de la voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Poner el texto de continuar en ttsManager para leer
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any existing timer is canceled first, so the old and new timers do not both
                // update the views; the replacement then runs from the stored remaining time.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer still divides by the full duration rather than by remaining, so
                // the bar carries on from where it stopped: resuming with 25000 ms shows 62. Its
                // finish path matches the first timer's.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //TIMER the Timer 1000= 1second
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Verificar el estado de la voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Poner el texto de pausa en ttsManager para leer
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags so this activity's timer halts for good before moving back to
                // M10; finish, unlike the countdown's finishAffinity, leaves earlier activities in
                // place.
                isPaused = true;
                isCanceled = true;

                //Verificar el estado de la voz
                if (sharedPref.getBoolean("voz", true)) {
                    //Poner String del ejercicio en ttsManager para leer
                    String atras = ejercicio0Name;
                    ttsManager.initQueue(atras);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead speaks the same exercise name the finished countdown would
                // announce, then opens M11 with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Poner String del ejercicio en ttsManager para leer
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the gif animation. A countdown paused by onStop resumes; one the user
        // paused stays paused until "continuar" is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the resume happens only once; the click path
        // also speaks the continue cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resuming, so a pause the user
        // chose, or an exit already under way, is kept through a trip to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of finishing, and pauses the countdown and
        // animation.
        DialogCerrarRutina cerrarDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog from its constructor, so callers only need to
     * create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close and continue buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled so its next tick stops it, then finishes this
                    // screen and opens Clase6Nivel3Entreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The request is built with DEVICE_ID added as a test device; the listener is attached after
     * loadAd, and its callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerAdReq = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Iniciar la carga del anuncio en el banner de anuncios inferior
        mBottomBanner.loadAd(bannerAdReq);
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
     * This callback and the two below pass the activity lifecycle on to the banner, so it resumes,
     * pauses and is destroyed along with the screen.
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
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
