/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF loaded from assets, counts
 * down 50 seconds on a text field and a progress bar, and then opens M7. Pausing works through
 * flags rather than by stopping the timer directly. isPaused and isCanceled make the running timer
 * cancel itself on its next tick, timeRemaining keeps the last ticked value, and the continue
 * button builds a fresh timer from that value. onStop and onStart use the same path to pause and
 * resume when the activity leaves and returns to the screen. Whistle and spoken cues follow two
 * flags in the default preferences, and a banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * ejercicioName is spoken when the countdown ends or on the right arrow, and ejercicio0Name is
     * spoken on the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Marked as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Every pause or exit sets isPaused, but only leaving the screen sets isCanceled; each tick
     * checks both flags before updating anything.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView mTextField;
    private SharedPreferences sharedPref;
    private ProgressBar mProgressBar;
    /**
     * Milliseconds left at the last active tick, and the starting length of each timer built by
     * the continue button; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Each tap on continue replaces this timer, and onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Subscription flags are kept in this private store (mode 0), apart from the default
     * preferences that hold the sound and voice switches.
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
     * Returns false when the key was never stored, so a user with no stored flag sees the ad.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the screen: the GIF stops, and the timer cancels
                // itself on its next tick. Constructing the dialog is the only call made on it
                // here.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno2 dialogSubscribe = new DialogInfoClases6Nivel2Entreno2(P7.this);
            }
        });

        // This string is the name announced when the left arrow goes back to M6.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";

        ejercicioVideo = "qWGC6RQJqGk";

        TextView tvEjercicio = findViewById(R.id.titulo);
        tvEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. If the asset fails to
        // open, the IOException is swallowed and the countdown still starts without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer7 indicator red and hides ejer11 to ejer15, which marks this screen's
        // place in the sequence.
        ImageView listRigth = (ImageView) findViewById(R.id.ejer7);
        listRigth.setImageResource(R.drawable.ic_ejercicios);
        listRigth.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);
        // Final copies let the anonymous click listener below read these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity = new Intent(P7.this, DetailActCls.class);
                activity.putExtra("titulo", title);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }

        });

        ImageView circle1 = (ImageView) findViewById(R.id.ejer11);
        circle1.setVisibility(View.GONE);

        ImageView circle2 = (ImageView) findViewById(R.id.ejer12);
        circle2.setVisibility(View.GONE);

        ImageView circle3 = (ImageView) findViewById(R.id.ejer13);
        circle3.setVisibility(View.GONE);

        ImageView circle4 = (ImageView) findViewById(R.id.ejer14);
        circle4.setVisibility(View.GONE);

        ImageView circle5 = (ImageView) findViewById(R.id.ejer15);
        circle5.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, and when it is
        // not, an ad is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration in seconds sets both the timer length (50 000 ms) and the divisor used for
        // the progress value.
        final int duration = Integer.parseInt("50");

        mProgressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as it empties.
        mProgressBar.setRotation(180);
        mTextField = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. A pause is noticed within about one tick, and timeRemaining is at
        // most that stale.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {
                    mTextField.setText("" + millisUntilFinished / 1000);
                    // With 50 s the divisor is 500, so 50 000 ms left gives 100, 25 000 gives 50,
                    // and the bar reaches 0 at the end. The text shows whole seconds rounded down,
                    // so 49 999 ms shows 49.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    mProgressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // While a flag is set, the timer calls cancel on itself instead of updating.
                    // timeRemaining keeps the value from the previous tick for the continue
                    // button.
                    this.cancel();
                }
            }

            public void onFinish() {
                // The whistle key and the voice key both default to true when missing, so a fresh
                // install hears the whistle and the spoken name.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                mProgressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same affinity,
                // unlike the arrow buttons, which finish only this one.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent text = new Intent(Intent.ACTION_SEND);
                text.setType("text/plain");
                String textSend = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                text.putExtra(Intent.EXTRA_TEXT, textSend);
                P7.this.startActivity(Intent.createChooser(text, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true))
                {
                    // Announces the resume phrase. This also runs when onStart resumes the screen
                    // by simulating a tap.
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer first, so two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but progress still divides by
                // the full duration. With 20 000 ms left, the bar resumes at 40 rather than at
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            mTextField.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            mProgressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        mProgressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not call cancel. It sets isPaused, and the timer stops itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick, so it
                // does not reach onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                // Going back opens M6 and closes only this activity.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguente = findViewById(R.id.right);
        siguente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well, when resumeOnStart is still false, so the first start only
        // animates the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a tap on continue, which rebuilds the timer from timeRemaining
            // and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resuming. A screen the user had already paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back shows the exit confirmation and pauses the screen instead of closing the activity.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog in its constructor. The dismiss buttons leave the screen
     * paused, so the user has to tap continue to restart the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on a back press or an outside tap, with the
            // same effect as the dismiss buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled makes any timer still alive cancel itself on its next
                    // tick. This activity then finishes and the plan screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, and the listener's callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // These three methods forward the activity lifecycle to the banner: resume, pause, and
        // finally destroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
