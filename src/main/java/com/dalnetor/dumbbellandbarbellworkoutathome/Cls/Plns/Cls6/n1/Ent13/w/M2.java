/*
 * Runs one timed exercise step of a workout: it shows a title, a GIF from assets and a 20-second
 * countdown that drives a seconds label and a progress bar, then opens the next step screen. Two
 * flags shared by every handler, isPaused and isCanceled, make the running timer cancel itself on
 * its next tick. The last remaining time is kept in timeRemaining so the Continue button can build
 * a fresh timer from it. Spoken cues and a whistle follow the "voz" and "pito" settings, and the
 * bottom ad banner loads only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Default app preferences, which hold the "voz" and "pito" switches; subscription flags live
     * in a separate file, PREF_FILE.
     */
    private SharedPreferences sharedPref;

    //PUBLICIDAD
    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that stores one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Each call fetches the same named preferences file from the application context, so reads
     * here see writes made by saveSubscribeItemValueToPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an id that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(id, false);
    }

    /**
     * Stores the flag under the id as its key in PREF_FILE.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        // commit writes synchronously before returning, so a following
        // getSubscribeItemValueFromPref already sees the value.
        editor.commit();
    }
    //PUBLICIDAD




    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * ejercicioNext is the name spoken when moving forward, either by the right button or when the
     * countdown ends.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    /**
     * Either flag being true makes the next onTick of the current timer call cancel(). isPaused
     * can be undone by Continue. isCanceled is set when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it just once after the
     * screen returns.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used in portrait only; locking the orientation avoids the rotation restart
        // that would create a new countdown from 20 seconds.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the animation and pauses the timer; this handler doesn't
        // restart it, so the user resumes with Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(M2.this);
            }
        });



        //Rutina
        this.ejercicioName = getResources().getString(R.string.z15);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z15);
        this.ejercicioGif = "z15.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        this.ejercicioVideo = "SzlE8B9SV6U";
        this.ejercicioNext = getResources().getString(R.string.z15);

        //Etiqueta
        ImageView image = (ImageView) findViewById(R.id.image);
        // Fixed header image shared by this class's steps.
        image.setImageResource(R.drawable.clases_06);
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //Animacion
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from the assets folder. If reading fails, the view
        // stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //info
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String exerciseGif = ejercicioGif;
        final String exerciseVideo = ejercicioVideo;
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the step and opens the detail screen with the title,
        // description, GIF name and video id as extras under the keys "titulo", "desc", "gif" and
        // "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseTitle);
                intent.putExtra("desc", exerciseDesc);
                intent.putExtra("gif", exerciseGif);
                intent.putExtra("video", exerciseVideo);
                startActivity(intent);
            }
        });

        //Sharedpreferes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //PUBLICIDAD
        final String duracion = "20";
        // Step length in seconds. It is also the divisor base for the progress value, so it must
        // not be zero.
        duration = Integer.parseInt(duracion);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three subscription ids are checked in turn; the first true one hides the banner.
        // Only when all three are false is an ad requested.
        boolean isSubscribe = this.getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            isSubscribe = this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribe) {
                mBottomBanner.setVisibility(View.GONE);

            } else {
                isSubscribe = this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribe) {
                    mBottomBanner.setVisibility(View.GONE);

                } else {
                    setUpBottomBanner();

                }

            }

        }
        //PUBLICIDAD

        //botoncontinuar
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks run; the earlier timer is
                // cancelled below. Only this new timer drives the view from here on.
                isCanceled = false;

                // Continue reuses the time left at the last unpaused tick. After a pause at 12.3
                // s, the new timer runs 12300 ms.
                long timeInMillisecond = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's tick body matches the one created in onCreate, so both update
                // the label, bar and timeRemaining the same way.
                countDownTimer = new CountDownTimer(timeInMillisecond, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds left divided by duration×10. With duration
                            // 20 that is ms/200: 20000 ms gives 100, 10000 ms gives 50, and 0 ms
                            // gives 0, so the bar counts from 100 down.
                            int i = (int) (millisUntilFinished / (Integer.parseInt(String.valueOf(duration)) * 10));
                            progressBar.setProgress(i);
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
                // Voice cues are on unless the "voz" setting was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String descrip = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descrip);
                }
            }
        });

        //botonpausar
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets isPaused. The timer is not cancelled here but stops itself at
                // its next tick, leaving timeRemaining at the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    final String descrip = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descrip);
                }
                isPaused = true;
            }
        });

        //botonanterior
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops at its next tick
                // instead of firing onFinish and opening another screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descrip = getResources().getString(R.string.pausa);
                    descrip += ejercicioName;
                    ttsManager.initQueue(descrip);
                }
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the previous step instant, and
                // finish removes this step from the back stack.
                M2.this.overridePendingTransition(0, 0);
                M2.this.finish();

            }
        });

        //botonsiguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skips ahead to the same next step that onCountdownFinish opens, announcing ejercicioNext
        // first.
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descrip = getResources().getString(R.string.pausa);
                    descrip += ejercicioNext;
                    ttsManager.initQueue(descrip);
                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                M2.this.overridePendingTransition(0, 0);
                M2.this.finish();
            }
        });

        //botoncerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the step
                // paused until Continue is pressed.
                new M2.DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botonshare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the step first, because the chooser covers the screen. The shared text is
        // a plain-text store listing.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //TEMPORIZADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is created here, after the listeners are set but still inside
        // onCreate, before any button can be tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Initial length in milliseconds: 20 × 1000 = 20000, ticking every 100 ms.
        long timeInMillisecond = Integer.parseInt(duracion) * 1000;
        countDownTimer = new CountDownTimer(timeInMillisecond, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after a pause or a cancel does not update the view. It stops this timer,
                // so a stale timer cannot overwrite timeRemaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (Integer.parseInt(String.valueOf(duration)) * 10));
                    progressBar.setProgress(i);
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
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, where resumeOnStart is still false, so only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue button's handler so it builds a new timer from
            // timeRemaining and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a step the user had paused stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the step directly; it shows the exit
        // confirmation and pauses instead.
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Aquien hay que meter lo que haga falta o se quede aparado cuando vaya a la otra vetana
     */
    private void onCountdownFinish() {
        // Resets the bar, because the last tick may have left a small non-zero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String descrip = getResources().getString(R.string.pausa);
            descrip += ejercicioNext;
            ttsManager.initQueue(descrip);
        }

        // The end of the countdown leads to the same next step as the right button, with no
        // transition animation.
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        M2.this.overridePendingTransition(0, 0);
        M2.this.finish();
    }

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID registered as a test device before the banner loads
        // it.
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
    //-------------------------------------PUBLICIDAD------------------------------------//
    @Override
    public void onResume() {
        super.onResume();
        // The banner's own pause, resume and destroy are tied to this activity's lifecycle. The
        // null checks only matter if onCreate did not reach the banner lookup.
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
    //-------------------------------------PUBLICIDAD------------------------------------//
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside closes the dialog like the close and continue
            // buttons, leaving the step paused.
            dialog.setCancelable(true);
            // A transparent background lets the layout's own shape show without the default dialog
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the timer as cancelled so no pending tick or onFinish leads to another
                    // step while the activities close.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the same task
                    // affinity, and the class overview screen is then started as the only screen.
                    M2.this.finishAffinity();
                    Intent intent = new Intent(M2.this.getApplicationContext(), Clase6Nivel1Entreno13.class);
                    M2.this.startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
