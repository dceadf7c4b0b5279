/*
 * Runs a 60-second countdown rest screen between two exercise screens. It shows the next
 * exercise's title, looping GIF and a progress bar, then opens MainActivity16 when the count ends.
 * onCreate wires every control and starts the first CountDownTimer. The timers and click handlers
 * share the isPaused and isCanceled flags, which each tick checks before updating, and
 * timeRemaining, which the continue button uses to start a fresh timer where the last one stopped.
 * onStop and onStart use resumeOnStart to halt a running count while the screen is hidden and
 * restart it on return, and whistle and voice cues follow the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Subscription flags live in the private file named by PREF_FILE, which is separate from the
     * default preferences that hold the sound settings in sharedPref.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * __________________________________________________________________PREF_FILE_____________________________
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A key that was never saved reads as false, so a device with no stored purchase counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * __________________________________________________________________PREF_FILE^_____________________________
     */

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It sets both the timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    /**
     * ejercicio0Name is spoken only by the left button. The other four describe the exercise this
     * rest leads into and are passed to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Raised by the pause button, by onStop and by any action that leaves or covers the screen. A
     * running timer cancels itself on its next tick while this is true, and only the continue
     * handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left. Unlike isPaused, it also stops onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished from a tick that ran with both flags clear. It stays 0
     * until the first such tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only when onStop catches a running count, so onStart restarts it. A count the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ___________________________________CONFIGURACIÓN____________________________________

        ejercicio0Name = getResources().getString(R.string.man_m9_3);

        ejercicioName = getResources().getString(R.string.barra_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_8);
        // Asset file name, read into the GIF view below and also handed to DetailActCls.
        ejercicioGif = "barra_m9_8.gif";
        ejercicioVideo = "ZKWJK4TNk4k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes raw bytes. If the asset
        // cannot be opened, the exception is swallowed and the screen works without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        // marca el ejercicio actual
        ImageView ejer16 = (ImageView) findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with colorRojo while keeping its shape.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjer = (ImageView) findViewById(R.id.image);
        imageEjer.setImageResource(R.drawable.clases_b_09);

        // Final copies let the listener capture the values as they are when onCreate runs.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the GIF and raises isPaused, so the countdown stops on its next tick and
                // cannot open the next screen while the details are showing. It restarts only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });



        // ___________________________________ADS_AND_VIP___________________________________

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner. If none is set, the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // ___________________________________CONFIGURACIÓN____________________________________
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences, distinct from PREF_FILE, hold the "pito" and "voz" switches.
        // Every read below defaults both to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration =  Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f); // Rotar la ProgressBar al inicio de la animación
        textView = findViewById(R.id.timer);

        // Created once and reused by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);


        // 60 * 1000 = 60000 ms for the first timer.
        final long tiempoPausa = duration * 1000;

        //___________________________________INFO___________________________________

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same pause pattern as the info row, so the dialog opens over a halted
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_16.this);
            }
        });

        // ___________________________________TEMPORIZADOR____________________________________
        countDownTimer = new CountDownTimer(tiempoPausa, 100) {
            public void onTick(long millisUntilFinished) {
                // Each 100 ms tick checks the flags, and the first tick after a pause or exit
                // cancels the timer, so onFinish never runs.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left; for example, 45900 ms displays
                    // 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50,
                    // and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on running ticks, so after a pause it holds the time the continue
                    // button restarts from.
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String defaultValue = ejercicioName;
                    ttsManager.initQueue(defaultValue);
                }
                progressBar.setProgress(0);

                // finishAffinity below closes this activity together with those beneath it in the
                // task, so going back from MainActivity16 does not return here.
                Intent siguiente = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(siguiente);
                // Passing 0, 0 removes the transition animation between the screens.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // ___________________________________BUTTON_CERRAR___________________________________
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only sets isCanceled when the user exits. Closing or continuing it
                // leaves isPaused set, so the count stays halted until the continue button is
                // tapped.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /// ___________________________________BUTTON_SHARE___________________________________
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before the chooser opens, so the rest cannot run out while the user is
                // sharing.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent iChoser = Intent.createChooser(share,"Share with");
                startActivity(iChoser);
            }
        });

        // ___________________________________CONTINUAR___________________________________
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String defaultValue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(defaultValue);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // ___________________________________RECUPERAR VALOR___________________________________
                long timeRemaining = Pause_16.this.timeRemaining;

                // The flags were just cleared, so a timer that was still running would otherwise
                // keep ticking alongside the new one. It is therefore canceled explicitly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved time, so text and bar continue where they stopped. For
                // example, 42300 ms shows 42 and a progress of 70, because duration still sets the
                // divisor.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_16.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String defaultValue = ejercicioName;
                            ttsManager.initQueue(defaultValue);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // ___________________________________PAUSA___________________________________
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only raises the flag. The timer stops itself at its next tick, and
                // timeRemaining keeps the value to restart from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String defaultValue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(defaultValue);
                }
            }
        });

        // ___________________________________LEFT___________________________________
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel at its next tick. It also
                // stops onStop, which runs as this screen finishes, from arming a restart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name rather than the upcoming exercise's name before
                    // MainActivity15 opens.
                    String defaultValue = ejercicio0Name;

                    ttsManager.initQueue(defaultValue);
                }

                Intent siguiente = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(siguiente);

                overridePendingTransition(0, 0);
                // Unlike the timer's end, finish closes only this activity.
                finish();
            }
        });

        // ___________________________________RIGHT___________________________________
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leads to the same screen the timer's end would open, but at once, and closes
                // only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String defaultValue = ejercicioName;

                    ttsManager.initQueue(defaultValue);
                }
                Intent siguiente = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(siguiente);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, pairing with the stop in onStop.
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start after onCreate, so the timer begun there is
        // not started a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which clears both flags and speaks the resume cue when
            // "voz" is on. It then starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is remembered for restart. One already paused or canceled is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog; the object keeps no state of its own. Its
     * buttons reach the activity's isCanceled, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss it, with the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A color of 0 makes the window background fully transparent, so only the layout's own
            // shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops onStop from arming a restart while this activity finishes.
                    // Then the Clase10ActivityEntreno6 screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));
                }

            });


            buttonContinue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * ____________________________________________________________________________________ANUNCIOS BANNER_________________________________________________________________
     */
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request and loads it into the banner. The
        // listener overrides below add no behavior.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            // Pairs with resume above, so the AdView is paused whenever the activity leaves the
            // foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the AdView after the activity is destroyed. Once the activity is gone,
            // nothing else calls into the banner.
            mBottomBanner.destroy();
        }
    }
}
