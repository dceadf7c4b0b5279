/*
 * Runs a countdown screen for one exercise. It shows the exercise title and a GIF from assets,
 * then counts down 40 seconds with a text readout and a progress bar. When time runs out it
 * optionally whistles and speaks the exercise name, then opens M11. The pause, info, share, close
 * and back controls set the shared isPaused and isCanceled flags, and the timer checks them on
 * each tick and cancels itself. Continuing builds a new timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause a running countdown and restart it later. A bottom ad
 * banner is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Created and initialised with this activity in onCreate, then used to queue spoken words from
     * the timer callbacks and the buttons.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is used both for the total milliseconds and as the
     * progress divisor, so resumed timers still measure against the full length.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by the continue handler.
     * Setting it does not stop the timer at once: the timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via left, right or the exit button of the dialog, and cleared by the
     * continue handler.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick and is the starting value for every resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so that onStart restarts it. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches. Both are read
     * with a default of true, so sound and voice are on until a value is stored.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    
    /**
     * Subscription flags live in this named file, separate from the default preferences used for
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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
     * Returns false for an absent key, so a device with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView popupInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        popupInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The timer is already flagged as paused here, so it stops on its next tick while
                // the info dialog is open.
                new DialogInfoClases6Nivel1Entreno16(P11.this);
            }
        });


        // These fields are read later by listeners and timer callbacks. ejercicio0Name is spoken
        // when moving back to M10, and ejercicioName when moving on to M11.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView tv = findViewById(R.id.titulo);
         tv.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream is = null;
        // The whole asset is read into memory before being handed to the view. On an IOException
        // nothing is shown and the exception is dropped, but later start and stop calls still go
        // to the view.
        try {
            is = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {

        }


        ImageView myImageView = (ImageView) findViewById(R.id.ejer11);
        myImageView.setImageResource(R.drawable.ic_ejercicios);
        myImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView img2 = (ImageView) findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_06);


        // Final local copies so the anonymous listener below can capture them; they hold the field
        // values as of this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout dialog =  findViewById(R.id.info);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(P11.this, DetailActCls.class);
                intent.putExtra( "titulo", titulo );
                intent.putExtra( "desc", desc );
                intent.putExtra( "gif", gif );
                intent.putExtra( "video", video );
                startActivity(intent);
            }
        });







        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag chooses between hiding and loading the banner. The two nested
        // checks run only when it is set, and they hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();

        }





        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(P11.this);
        // The value passed as the timer step, in milliseconds; the timers receive it as their
        // second argument.
        long step = 100;
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw and drain from the opposite side to its
        // default.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The total is duration * 1000 = 40000 ms. The timer is started immediately, so the
        // countdown begins as soon as onCreate finishes.
        countDownTimer = new CountDownTimer(duration * 1000, step) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused&& !isCanceled) {
                    // Integer division truncates, so 39950 ms displays as "39" and anything under
                    // 1000 ms displays as "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000 ));

                    // The divisor is duration * 10 = 400, which gives the percentage of the full
                    // length still remaining: 40000 / 400 = 100, 20000 / 400 = 50, and 399 / 400 =
                    // 0.
                    int progress = (int) ((millisUntilFinished ) / ((duration*10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how pause and cancel take effect: the flags are set elsewhere and
                    // the timer stops itself here.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWord = ejercicioName;
                    ttsManager.initQueue(speakWord);
                }

                // Clears the bar explicitly because the last tick may have left a nonzero value.
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task with the
                // same affinity, so going back from M11 does not return to this countdown.
                finishAffinity();
            }
        }.start();


        ImageView  buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the lines after it pause
                // the countdown behind the dialog.
                new DialogCerrarRutina(P11.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView  buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Sends a fixed plain-text link through the system chooser. The countdown stays
                // paused when the user returns.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));




            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWord = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWord);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled. The new timer starts from the last
                // recorded value, not from the value at the moment of the tap.
                long remainingTime = timeRemaining;

                // Cancelling first ensures only one timer updates the views and only one can reach
                // onFinish and start M11.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, step) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the same divisor as the first timer, so the bar resumes where
                            // it stopped: resuming at 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished  / ((duration*10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This completion path mirrors the first timer's onFinish, so changes to
                        // one should be made to both.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakWord = ejercicioName;
                                ttsManager.initQueue(speakWord);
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


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself within about one step, and
                // timeRemaining keeps the value from its last unpaused tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakWord = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWord);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself instead of updating views
                // after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWord = ejercicio0Name;
                    ttsManager.initQueue(speakWord);
                }
                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onFinish, this uses finish() rather than finishAffinity(), so only this
                // activity is closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWord = ejercicioName;
                    ttsManager.initQueue(speakWord);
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
        // Starts the animation on every start, including after a manual pause.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks the resume word when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at stop time is flagged to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit-confirmation dialog inside its constructor, so callers create it
     * only for that effect. Its buttons change this activity's flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled, then finishes this activity and opens
                    // Clase6Nivel1Entreno16.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(intent);
                }
            });

            // Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue view is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }




    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: back shows the exit dialog and pauses the countdown
        // instead of closing the screen.
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing ads have no effect on the countdown.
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
        // Forwards the lifecycle to the banner. The null checks cover the case where onCreate has
        // not assigned the banner.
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
