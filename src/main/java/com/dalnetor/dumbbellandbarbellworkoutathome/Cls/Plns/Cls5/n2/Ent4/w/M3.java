/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title and a looping GIF,
 * and counts down 20 seconds on a text view and a progress bar. When the countdown ends, or the
 * right arrow is tapped, it moves to P4; the left arrow moves to P3. Pausing only sets flags, and
 * the next tick cancels the timer, so resuming builds a new timer from the last saved remaining
 * time; onStop and onStart reuse that path. Voice cues, the whistle and ads are each switched on
 * or off by flags in shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each public entry point here is a click handler or a lifecycle callback, and they talk to each
 * other only through the fields below.
 */
public class M3 extends AppCompatActivity{

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled are read by every onTick, so setting either one stops the running
     * timer at its next tick instead of at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisecond value from the last tick that ran while the timer was active, so it is
     * the resume point after a pause; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, used both for the starting milliseconds and for the progress
     * divisor.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags are stored in this named file, while the voice and whistle switches are
     * read from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    //Preferencias
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait, so rotation does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the timer through the flag, and it stays paused until the
        // continue button is pressed.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(M3.this);
            }
        });

        // All exercise-specific data is set here; the title, the detail screen and the voice cue
        // for the left arrow read these fields.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If it cannot be opened, the exception is
            // swallowed, the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Pauses like the other buttons, then passes the captured exercise data to the detail
        // screen under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mIntent = new Intent(M3.this, DetailActCls.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", gifName );
                mIntent.putExtra("video", videoId );
                startActivity(mIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 20 seconds, so the first timer starts at 20000 ms.
        duration = Integer.parseInt("20");

        //Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden or loaded; the nested
        // branches set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Eliminar anuncios si el usuario es vip
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Mostrar anuncios si el usuario no es VIP
            setUpBottomBanner();
        }

        //BOTONES
        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes playback and clears both flags before the new timer starts, because onTick
        // cancels itself while either flag is set.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last value saved by onTick, in a new timer, after cancelling the
                // old one.
                long totalMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick interval is 100 ms, so the label and the bar update about ten times a
                // second.
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 20: the divisor is 200, so 15000 ms
                            // left gives a progress of 75 and 20000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" switch defaults to true, so voice cues play unless the user has turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {

                    String msg = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(msg);

                }
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Only stops the GIF and sets isPaused; the timer cancels itself at its next tick and
        // keeps timeRemaining from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String msg = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(msg);
                }

                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        // Both flags are set first so that no tick from the old timer updates the view or triggers
        // onCountdownFinish's navigation while this screen closes.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(msg + name);
                }

                // overridePendingTransition(0, 0) removes the animation, so the step change looks
                // like an in-place swap.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        // Same path as a finished countdown, except that no whistle plays; the voice announces the
        // next exercise's name.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(msg + name);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the timer, the same as pressing back.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses the timer before handing a plain-text store link to the system chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The progress bar and the text view are looked up before the first timer starts, because
        // onTick writes to both. The 180° rotation makes the bar drain in the opposite direction.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here; the click handlers use it, and they can only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so 20 * 1000 = 20000 ms fits without overflow.
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Porcentaje de tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {

        }

        // Each time an interstitial is closed, a new one is loaded, so the exit dialog can always
        // try to show a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // The first interstitial load happens here; the exit dialog shows it only if the monthly
        // flag is false.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by clicking the continue button in code, so it goes through the same
        // cancel-and-rebuild path from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is marked for automatic resume; if the user had
        // paused it, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Boton de regreso abre el dialog cerrar rutina
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; the dialog decides, and meanwhile the timer is
        // paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches its end, whether from the first timer or a resumed one, and
     * always moves forward to P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle is switched by "pito", which defaults to true, separately from the voice
        // cue.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(msg + name);
        }
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is false. The listener callbacks are empty, so the banner
     * just loads and shows.
     */
    private void setUpBottomBanner() {

        // Every request registers DEVICE_ID as a test device, for both the banner and the
        // interstitial.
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
        // The null check guards lifecycle calls on the banner field.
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

    /**
     * Loads into the single shared interstitial; the listener set in onCreate calls this again
     * after each close.
     */
    private void requestNewInterstitial() {
        //Solicitud para anuncio intersticial
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Inner class, so its handlers can reach the activity's fields and methods, such as
     * isCanceled, finish() and the ad state.
     */
    private class DialogCerrarRutina {

        /**
         * All work happens in the constructor: creating an instance builds and shows the dialog,
         * which is why callers discard the object.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close button; in every
            // case the timer stays paused until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Cerrar Dialog
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            //Salir de rutina
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The routine screen is started before the interstitial is shown and before
                    // this activity finishes.
                    Intent intent1 = new Intent(getApplicationContext(), C5N2E4.class);
                    startActivity(intent1);

                    //Anuncio intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Sin anuncios si el usuario es vip

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        //Mostrar anuncios si el usuario no es VIP
                        mInterstitialAd.show();

                    }

                    // The flag makes its paused timer cancel if a tick runs again, and this
                    // activity is finished below.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Continuar
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses the dialog and does not restart the timer; the user resumes
                    // with the continue button on the main screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
