/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise's animated GIF from
 * assets, counts down 35 seconds on a text timer and a progress bar, and can speak cues through
 * TTSManager or play a whistle. Every countdown tick checks the shared flags isPaused and
 * isCanceled. Pausing only sets a flag, and the play button builds a new timer from timeRemaining.
 * When the countdown ends, or forward is pressed, the screen opens P9; back opens P8; both then
 * finish this activity. Banner ads are shown unless a subscription flag is stored in the MyPrfDB
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Started in onCreate and onStart, and stopped by every action that pauses the countdown, so
     * the animation matches the timer state.
     */
    private GifImageView gifImageView;
    /**
     * Stays null until the end of onCreate assigns it. Click listeners and onStart only run after
     * onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Default app preferences, separate from PREF_FILE. The key "voz" gates spoken cues and "pito"
     * gates the whistle, and both default to true when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * These two flags stop a running countdown: the timer checks them on its next tick and cancels
     * itself there. Continue and onStop also cancel the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Only the play button clears isCanceled. Back, forward and the exit dialog set it, so a timer
     * stopped that way is not restarted by onStart.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The divisor duration * 10 maps remaining milliseconds to 0–100:
     * 35000 / 350 = 100, and 17500 / 350 = 50.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Holds the last millisUntilFinished seen by a running tick. It stays 0 until the first tick,
     * and the play button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was running, so onStart restarts it. A countdown the user
     * had paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB"; //preference file name

    //GET RSHARED PREFERENCE OBJECT METHOD
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //GET RSHARED PREFERENCE EDITOR OBJECT METHOD
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //GET PRFS METHOD
    public boolean getSubscribeItemValueFromPref(String itemPrefKey) {
        // A missing key reads as false, so an unset subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(itemPrefKey, false);
    }
    //SAVE PREFS METHOD
    public void saveSubscribeItemValueToPref(String itemPrefKey, boolean value) {
        // commit writes synchronously; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(itemPrefKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES 5 NIVEL 2 ENTRENO 15
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Sets isPaused before opening the info dialog, so the running timer cancels itself on its
        // next tick. The dialog object is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno15 infoClases = new DialogInfoClases5Nivel2Entreno15(M8.this);
            }
        });

        // Per-exercise data. ejercicioNext is the name spoken when moving on to the following
        // screen.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //GIF DESDE ASSETS
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. An IOException is swallowed, so a missing asset leaves
        // the view without animation while the rest of the screen works.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){}

        //TITULO
        final String titulo;
        // These final copies let the anonymous details listener capture the values.
        titulo = ejercicioName;

        //DESCRIPCION
        final String desc;
        desc = ejercicioDesc;

        //GIF
        final String gif;
        gif = ejercicioGif;

        //VIDEO
        final String video;
        video = ejercicioVideo;

        ImageView buttonEj8 = findViewById(R.id.ejer8);
        buttonEj8.setImageResource(R.drawable.ic_tool_8);

        //INFO DETALLES
        final LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActCls with four extras keyed titulo, desc, gif
        // and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent( M8.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //DURACION DEL EJERCICIO EN SEGUNDOS
        this.duration = Integer.parseInt("35");

        //SHOW ANUNCIO BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //hide google ad banner if user subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //CONTINUAR EJERCICIO PLAY
        ImageView buttonPlay = findViewById(R.id.continuar);
        // Resume: clears both flags and starts a fresh 100 ms-interval timer from timeRemaining.
        // The previous timer is cancelled first, so pressing play while running does not leave two
        // timers updating the same views.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds are floored, so 12 345 ms shows "12". The progress bar
                            // then reads 12345 / 350 = 35.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // A tick that sees a flag does not update timeRemaining. The value
                            // left is the last one from an unpaused tick, at most 100 ms stale.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The resume cue is spoken only when "voz" is on. This also runs for the click
                // onStart triggers.
                if (sharedPref.getBoolean("voz", true)) {
                    String contar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contar);
                }
            }
        });

        //PAUSAR EJERCICIO
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Stops the animation, speaks the pause cue, and sets isPaused. The timer is not cancelled
        // here; it cancels itself within about 100 ms at its next tick.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //BOTON ATRAS
        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the countdown stops for good. It then speaks the pausa string
                // joined to the current exercise name and opens P8 without a transition animation
                // before finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(text + ejerc);
                }
                Intent training = new Intent(M8.this, P8.class);
                startActivity(training);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //BOTON ADELANTE
        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as back, but it speaks the next exercise's name and opens P9. It matches
                // onCountdownFinish except for the whistle and the progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejerc = ejercicioNext;
                    ttsManager.initQueue(text + ejerc);
                }
                Intent training = new Intent(M8.this, P9.class);
                startActivity(training);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself inside its constructor, so the instance needs no
                // reference. Pausing here leaves the timer stopped if the dialog is dismissed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR RUTINA
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as it shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are registered but before any of them can fire.
        ttsManager = new TTSManager();
        ttsManager.init(M8.this);

        //CUENTA ATRAS DEL TIEMPO
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Animar
        gifImageView.startAnimation();
        // The flag is cleared before the click. performClick runs the play listener, which
        // restarts the timer from timeRemaining and clears both pause flags.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown still running is remembered for resumption. Cancelling directly stops
        // ticks while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Parar Animar
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrar = new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Progress is set to 0 explicitly because the last tick can come up to 100 ms before the
        // end.
        progressBar.setProgress(0);
        // The whistle plays only if "pito" is on; the next-exercise cue is spoken only if "voz" is
        // on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejerc = ejercicioNext;
            ttsManager.initQueue(text + ejerc);
        }
        Intent train = new Intent(M8.this, P9.class);
        startActivity(train);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Both listener callbacks are empty; the listener has no effect on the screen.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        final AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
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
    public void onResume()
    {
        super.onResume();
        // Forwards the activity lifecycle to the AdView. The null checks guard against the layout
        // lacking the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //CLASES DIALOGOS
    //DIALOG CERRAR
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog inside the constructor. It is cancelable, so back or an
         * outside tap dismisses it, and its window background is made transparent so only the
         * layout's own drawing shows.
         */
        private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);
        ImageView dialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog. The countdown stays paused until the
            // user presses play.
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the countdown cancelled and finishAffinity closes this activity
                    // and those below it in the task. It then starts C5N2E15 as a fresh screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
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
}
