/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF,
 * counts down 40 seconds on a text view and a progress bar, and then opens M4. The first timer and
 * any timer rebuilt by the continue button share the fields isPaused, isCanceled and
 * timeRemaining: a pause or cancel makes the next tick stop the timer, and continuing starts a new
 * timer from the last recorded remaining time. Lifecycle callbacks stop the countdown when the
 * screen stops and restart it through the continue button when the screen starts again. Voice cues
 * and a whistle follow the "voz" and "pito" settings in the default preferences, while
 * subscription flags in a separate preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Name of the preference file that holds subscription flags; it is separate from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    /**
     * Set once in onCreate: ejercicio0Name is spoken when stepping back, ejercicioName is the
     * title and is spoken on finish or skip, and the rest are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    /**
     * Step length in seconds; it is also the divisor that scales remaining milliseconds into a
     * progress value.
     */
    private int duration;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Every tick reads these two flags, and either one set makes the running timer cancel itself
     * on its next tick, which is how each button stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows whether to
     * restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Uses the application context with mode 0 (private to the app), so the file read does not
     * depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //*********** Screen Portrait ***********//
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //*********** open boton info_clases ***********//
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Setting isPaused stops the countdown at its next tick while the info dialog is open, and
        // it restarts only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno12 dialogInfoClases5Nivel1Entreno12 = new DialogInfoClases5Nivel1Entreno12(P4.this);
            }
        });

        //*********** ejercicio ***********//
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //*********** gif ***********//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The view takes its frames as a byte array, so the whole asset is read into memory; if
        // the asset can't be opened, the exception is caught and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //******* change_color_round_foto ***********//
        ImageView imageEjer = (ImageView) findViewById(R.id.ejer4);
        imageEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels red while keeping its shape.
        imageEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //*********** Open Detail ***********//
        ImageView infoClase = (ImageView) findViewById(R.id.image);
        infoClase.setImageResource(R.drawable.clases_05);
        // These final copies are captured by the listener below and sent as the extras titulo,
        // desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        // The step is paused before the detail screen opens, so the timer does not run out behind
        // it.
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent clase5 = new Intent(P4.this, DetailActCls.class);
                clase5.putExtra("titulo", titu);
                clase5.putExtra("desc", des);
                clase5.putExtra("gif", g);
                clase5.putExtra("video", v);
                startActivity(clase5);
            }
        });

        //*********** When check Active account advertising disappears ***********//
        mBottomBanner  = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden (the
        // nested checks hide it again). When it is false, the banner is loaded whatever the other
        // flags say.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //******* Timer Round ***********//
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so each step lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation turns the bar around, so it fills and empties from the opposite
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Casting to long first keeps the multiplication in long arithmetic; 40 gives 40000.
        final long millisToCountDown = (long)duration * 1000;

        countDownTimer = new CountDownTimer(millisToCountDown, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                // Integer division shows whole seconds left; for example, 39950 ms shows 39.
                textView.setText(String.valueOf(millisUntilFinished/1000));
                // duration*10 is 400, so 40000 ms gives 100, 20000 gives 50, and anything under
                // 400 gives 0. The value falls linearly from 100.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // This is stored only while the timer runs, so after a pause it keeps the last
                // value shown.
                timeRemaining = millisUntilFinished;
                } else {
                    // A set flag stops this timer from inside its own tick, and the shown time and
                    // timeRemaining stay at their last values.
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to true, so the whistle and the spoken name play
                // unless turned off.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent c = new Intent(P4.this, M4.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from M4 does not return here.
                finishAffinity();
            }
        }.start();

        //*********** Close Exercise ***********//
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and setting isPaused halts the
                // countdown at its next tick while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //*********** Share ***********//
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the step first, because the chooser and the receiving app cover
                // this screen.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //*********** Boton continuar ***********//
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String toReSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toReSpeak);
                }
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any timer still held is canceled so that two timers never count down and finish
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale uses the full duration rather than timeRemaining, so the
                            // bar continues from where it stopped instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finishing steps as the first timer: sounds, reset bar, open M4, close
                    // the affinity.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent c = new Intent (P4.this, M4.class);
                        startActivity(c);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //******** Pausa Contador con voz ********//
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer object is canceled by its own next tick, not here.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String toReSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toReSpeak);
                }
            }
        });

        //*********** Boton retroceder ***********//
        ImageView retroceder = (ImageView) findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself instead of later
                // opening M4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Opens M3 with no transition animation and finishes only this activity, unlike
                // the timer's finish, which uses finishAffinity.
                Intent c = new Intent (P4.this, M3.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //*********** Boton avanzar ***********//
        ImageView avanzar = (ImageView) findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M4 like the timer's finish, but with no whistle and with finish
                // instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent c = new Intent (P4.this, M4.class);
                startActivity(c);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //*********** Intersticial Advertising ***********//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested after each one closes, so one can be loaded for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //*********** in Activity start gif image ***********//
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including after the detail and
        // share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the restart also cancels the old timer, clears the
            // flags and speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    //*********** in Activity stop gif image ***********//
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, and cancels the timer directly because no visible tick
        // is needed to stop it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //*********** Button Back ***********//
    @Override
    public void onBackPressed() {
        // Without a super call, back never closes the activity directly; it opens the close dialog
        // and pauses the step.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //*********** Cerrar clase ***********//
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor. Its close and continue buttons only
         * dismiss it and leave isPaused set, so the countdown waits for the continue button.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit closes the affinity's activities and opens C5N1E12. It shows the interstitial
            // when the monthly flag is false and sets isCanceled, so any timer still running
            // cancels on its next tick.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

    //*********** AdView Show ***********//
    private void setUpBottomBanner() {
        // Both banner and interstitial requests register DEVICE_ID as a test device.
        final String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //******** AdView in Panel ********//
    @Override
    public void onResume() {
        super.onResume();
        // The banner receives resume, pause and destroy along with the activity, and each call is
        // guarded against a missing view.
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

    /**
     * A fresh request is built on each call, since it runs both at setup and after every close.
     */
    private void requestNewInterstitial() {
        final String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
