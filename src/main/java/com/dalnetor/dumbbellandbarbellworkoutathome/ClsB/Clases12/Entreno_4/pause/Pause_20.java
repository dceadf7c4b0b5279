/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, GIF and
 * description, then opens the exercise screen when time runs out. A CountDownTimer drives a
 * seconds counter and a progress bar. The pause, info, share, close, back and skip actions never
 * cancel the timer directly: they set isPaused or isCanceled, and the timer cancels itself on its
 * next tick. The continue button builds a fresh timer from timeRemaining, which every tick
 * records. onStop and onStart use that same path to pause and resume a running countdown while the
 * screen is out of view. A banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Rest length in seconds. It sets the timer length and also scales tick times into progress
     * values.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Holds subscription booleans keyed by item id. It is separate from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by any action that halts the countdown. Every tick checks it, so it must be cleared
     * before a new timer starts.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving this screen. When it is set, onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently counting. Continue replaces it, so onStop cancels whichever one is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart uses it to resume.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemwId) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so the banner shows by default.
        return pref.getBoolean(itemwId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isBought) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to disk synchronously, which makes the value durable before this call
        // returns.
        editor.putBoolean(itemId, isBought).commit();
    }

    /**
     * Spoken when stepping back to the previous exercise. In onCreate it is loaded from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m9_10);
        ejercicioName = getResources().getString(R.string.barra_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
        ejercicioGif = "barra_m9_10.gif";
        ejercicioVideo="ochDgxyniyw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. On an IOException the view is left with no GIF
            // and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer_dia9 = (ImageView) findViewById(R.id.ejer20);
        ejer_dia9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red color.
        ejer_dia9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerc = (ImageView) findViewById(R.id.image);
        ejerc.setImageResource(R.drawable.clases_b_09);

        //Información
        final String titulo2=ejercicioName;
        // The click listener captures these final copies of the exercise values as set above.
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen leaves the countdown paused. It resumes only through
                // the continue button or the onStop/onStart path.
                Intent intent = new Intent(Pause_20.this,DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        
        //Esperar pausa
        
        TextView descanso=(TextView)findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (voice). Both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees draws it flipped, so its filled part runs from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms, counted down in 100 ms steps.
        long millisInFuture = duration*1000;

        //Información
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag is set here, so the countdown stops at the next tick and stays
                // stopped until continue is pressed.
                DialogInfoClase9Entreno11 cdd = new DialogInfoClase9Entreno11(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause and close buttons only set these flags, and the timer cancels itself on
                // its next tick, up to 100 ms later. Cancelling here also keeps onFinish from
                // running.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining time to a share of the whole. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int tiempo = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(tiempo);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Sounds first, then the exercise name is queued for speech before this screen is
                // left.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(mainIntent);
                Pause_20.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity. Back from the exercise screen therefore does not return here.
                Pause_20.this.finishAffinity();
            }
        }.start();
        

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Setting the flag pauses the
                // countdown while it is open.
                DialogCerrarRutina cdc = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        //SHARE
        ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown, since the chooser takes the user away from
                // the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Shadows the onCreate local. It resumes from the last recorded tick rather than
                // the full 60 s.
                long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking together and both
                // firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int tiempo = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(tiempo);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one checks both "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_20.this, MainActivity20.class);
                        Pause_20.this.startActivity(mainIntent);
                        Pause_20.this.overridePendingTransition(0, 0);
                        Pause_20.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer sees this flag and cancels itself within 100 ms, leaving timeRemaining
                // at its last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tes = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tes);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                isPaused=true;
                // Setting isCanceled as well stops the timer and keeps onStop from arranging a
                // resume, since this screen is being left.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tes = ejercicio0Name;
                    ttsManager.initQueue(tes);
                }
                // Goes back to the previous exercise's screen. finish closes only this activity,
                // unlike the finishAffinity used when the timer ends.
                final Intent mainIntent = new Intent(Pause_20.this, MainActivity19.class);
                
                Pause_20.this.startActivity(mainIntent);
                Pause_20.this.overridePendingTransition(0, 0);
                Pause_20.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                isPaused=true;
                // Skips the rest of the pause by going straight to the exercise screen that the
                // timer would have opened.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tes = ejercicioName;
                    ttsManager.initQueue(tes);
                }
                final Intent mainIntent = new Intent(Pause_20.this, MainActivity20.class);
                
                Pause_20.this.startActivity(mainIntent);
                Pause_20.this.overridePendingTransition(0, 0);
                Pause_20.this.finish();
            }
        });
        
                        
    }//Final onCreate

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility. Returning to the screen restarts the GIF even while a
        // countdown the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is reset before the click, so the resume happens once per interruption.
        // performClick runs the full continue path, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. One the
        // user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The flag alone would cancel the timer at its next tick. Cancelling directly stops it
            // at once.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen. It opens the exit dialog and
        // pauses the countdown instead.
        DialogCerrarRutina cdc = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Registers this device id with the request builder as a test device.
        adRequestBuilder.addTestDevice(DEVICE_ID);

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequestBuilder.build());

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }

            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the ad view. The null checks guard against a missing banner
        // view.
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
     * Builds and shows a cancelable exit-confirmation dialog from its constructor. Callers do not
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog leaves isPaused set, so the countdown stays stopped
                    // until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer at its next tick and blocks the resume in onStop,
                    // before this screen closes and the routine screen opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                }
            });

            // Behaves the same as the close icon: it only dismisses the dialog and leaves the
            // countdown paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    
}//Final clase pause
