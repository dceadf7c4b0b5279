/*
 * Runs one timed exercise screen: it shows a title, a GIF read from the app's assets and a
 * 35-second countdown whose number and progress bar update every 100 ms, with optional spoken
 * cues. Pausing goes through the shared isPaused and isCanceled flags, which a running timer
 * checks on its next tick before cancelling itself. timeRemaining keeps the last ticked value, so
 * the continue button can start a fresh timer from that point. When the countdown ends or the
 * right arrow is pressed, P7 is started and this activity finishes; the left arrow does the same
 * with P6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each screen-wide flag below is read and written by the button listeners, both countdown timers
 * and the lifecycle methods, all on the main thread.
 */
public class M6 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Filled once in onCreate; ejercicioNext is only spoken when leaving toward P7, and
     * ejercicioName when leaving toward P6.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that halts the exercise; a timer seeing it true on a tick cancels itself
     * rather than being cancelled here.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a later tick stops the timer even if isPaused were
     * cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to halt a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; also used as the progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning, unlike apply.
        editor.putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =(ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the timer; nothing here resumes it, so the user must
        // press continue.
        buttonInfoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M6.this);
            }
        });

        // Extrayendo datos del ejercicio
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo="P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z55);
        // fin de ejercicio
       
        //general
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened the view stays empty
            // and no animation starts.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v= ejercicioVideo;
        //end general
        
        ImageView imageViewEjer = findViewById(R.id.ejer6);
        imageViewEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoImage = findViewById(R.id.info);
        // Leaving for the detail screen pauses the countdown; onStop then sees isPaused already
        // true, so onStart will not resume it automatically.
        infoImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        // Default preferences hold "voz" (spoken cues) and "pito" (whistle), both treated as on
        // when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M6.this);
        String durationString = "35";
        duration = Integer.parseInt(durationString);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is false, setUpBottomBanner loads ads
        // whatever the biyearly and yearly flags hold; the nested checks only hide the banner
        // again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        ImageView continuarButton = findViewById(R.id.continuar);
        // Continue restarts from the stored remaining time by replacing the old timer, since a
        // cancelled timer is not resumed in place.
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Cancelling first keeps two timers from ticking at once if continue is pressed
                // while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Worked example with duration 35: at 17500 ms left the text shows 17
                            // and progress is 17500 / 350 = 50; at the full 35000 ms it is 100.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored on every tick so a pause loses at most about 100 ms.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The cue is spoken only after the timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer);
                }
            }
        });
        ImageView pauseButton = findViewById(R.id.pausa);
        // Pause only raises the flag; the running timer notices it within one 100 ms tick and
        // keeps timeRemaining from its last tick.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer);
                }
                isPaused = true;
            }
        });
        ImageView leftButton = findViewById(R.id.left);
        // Both flags are raised so the old timer stops on its next tick and cannot call
        // onCountdownFinish after this activity has finished.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String n1 = ejercicioName;
                    ttsManager.initQueue(ejer + n1);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // A transition of 0, 0 switches screens with no animation.
                overridePendingTransition(0, 0);
                M6.this.finish();
            }
        });
        ImageView rightButton = findViewById(R.id.right);
        // Same sequence as the left arrow, but it announces and opens the next exercise, P7.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String n2 = ejercicioNext;
                    ttsManager.initQueue(ejer + n2);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M6.this.finish();
            }
        });
        ImageView closeButton = findViewById(R.id.buttonClose);
        // Closing asks for confirmation; dismissing the dialog leaves the countdown paused until
        // continue is pressed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so it drains from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners above, which only use it on a click, once onCreate has
        // returned.
        ttsManager = new TTSManager();
        ttsManager.init(M6.this);
        // 35 seconds gives 35000 ms; the int product cannot overflow for durations like this one.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This first timer follows the same tick rules as the one built by the continue
                // button.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation resumes here, and so does a countdown paused by onStop; one the user paused
        // stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is halted and marked for resume; one the user
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same close dialog and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows a borderless confirm dialog on construction; callers only create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar =(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer tick still pending cannot
                    // reach onCountdownFinish and open P7.
                    isCanceled = true;
                    // finishAffinity closes this activity and the others in its task below it
                    // before the routine's start screen is opened again.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class));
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
    /**
     * Runs once per countdown that reaches zero without being cancelled; it empties the bar, plays
     * the enabled cues and moves on to P7.
     */
    private void onCountdownFinish() {
        int progress = 0;
        progressBar.setProgress(progress);
        // "pito" defaults to true, so the whistle plays unless the user turned it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejer = getResources().getString(R.string.pausa);
            String nn = ejercicioNext;
            ttsManager.initQueue(ejer + nn);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        M6.this.finish();
    }
    /**
     * Only called for users without the monthly flag; the request marks DEVICE_ID as a test
     * device.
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
    @Override
    public void onResume() {
        super.onResume();
        // Banner calls are guarded because the view lookup could return null; pause, resume and
        // destroy follow the activity's lifecycle.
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
        // Releases the banner's resources once the activity is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
