/*
 * Runs one timed step of a workout routine: a 10-second countdown shown as whole seconds and a
 * progress bar beside an animated exercise GIF. When it reaches zero it can whistle and speak the
 * exercise name, then opens M4 and closes the task's activities. Pause, continue, the activity's
 * stop and start, and the close dialog all share two flags, isPaused and isCanceled. Each running
 * timer checks these on every tick and cancels itself when either is set, while timeRemaining
 * keeps the last ticked value so continuing can build a new timer from it. Subscription flags in a
 * private preferences file decide whether the banner loads and whether leaving shows an
 * interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before the timer starts. It speaks the exercise names
     * and the pause and continue cues, each only when the "voz" setting is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and the back button. The running timer sees it on its next
     * tick, at most 100 ms later, and cancels itself, so the shown count freezes there.
     */
    private boolean isPaused = false;
    /**
     * Set when jumping to another step or leaving the routine, so a timer tick still pending
     * cancels instead of updating the screen.
     */
    private boolean isCanceled = false;
    //conteo
    private long timeRemaining = 0;
    /**
     * The timer now counting. Continue replaces it after cancelling the old one. timeRemaining
     * above holds the milliseconds left at its last accepted tick, e.g. 4300 after a pause at 4.3
     * s, and becomes the length of the next timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once. A countdown
     * the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Default app preferences, read for the "pito" whistle and "voz" voice switches. Both count as
     * on when never set.
     */
    private SharedPreferences sharedPref;
    //descanso
    private int duration;
    /**
     * Rotated 180 degrees in onCreate, so it is drawn mirrored as its value falls.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    //interticial ads
    private InterstitialAd mInterstitialAd;
    //banner ads
    private AdView mBottomBanner;
    //for test ad
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //pref
    public static final String PREF_FILE = "MyPrfDB";
    // for subscribe
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file holding the subscription
        // flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id never stored, so a user with no saved record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemId) {
        return getPreferenceObject().getBoolean(SubscribeItemId, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItemId, boolean value) {
        getPreferenceEditObject().putBoolean(SubscribeItemId, value).commit();
    }
    //Strings
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
//info clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Each action that opens something over this screen stops the GIF and sets isPaused. The
        // countdown then stays stopped until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(P4.this);
            }
        });
        //string
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, read below as raw bytes and also passed to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
//titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
//gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is dropped. The view then stays
        // without animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //color
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Copied into locals so the info click listener below can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
//info
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id under the
        // keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                P4.this.startActivity(intent);
            }
        });
//banner, hidden for subscribers
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false the banner loads whatever the other
        // flags hold; when it is true the banner is hidden and the inner checks change nothing
        // more.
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
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Referencia al SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Establecer duracion
        duration = Integer.parseInt(("10"));
        // conteo regresivo
        progressBar = findViewById(R.id.progressBar);
        //voltear progrees bar
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P4.this);
        // contador de descanso
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every 100 ms and shows whole seconds rounded down, so 9950 ms displays 9.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Milliseconds left divided by duration*10 maps the full countdown onto 100
                    // down to 0: with duration 10, 10000 ms gives 100 and 4300 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick does not touch timeRemaining, so continuing
                    // resumes from the last value shown before the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice both default to on when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                P4.this.startActivity(intent);
                P4.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from M4 does not return to this countdown.
                P4.this.finishAffinity();
            }
        }.start();
//cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the back button: opens the exit confirmation and holds the countdown
                // while it is shown.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P4.this.startActivity(Intent.createChooser(i, "Share with"));
            }
        });
//continuar conteo
        ImageView continuarImage = findViewById(R.id.continuar);
        // Continue builds a new timer rather than restarting the old one, and announces itself by
        // voice when "voz" is on.
        continuarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    //sonido por locución
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duration = timeRemaining;
                // The old timer is cancelled first so two timers never count at once. Otherwise
                // both could reach onFinish and start M4 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its length is the saved remaining time, not the full duration, so a pause at
                // 4300 ms continues with 4.3 s left.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the field duration (10 s), not the local remaining
                            // length, so the bar keeps its scale: 4300 ms still shows 43, not 100.
                            int progress = (int) (millisUntilFinished / (P4.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P4.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        P4.this.startActivity(intent);
                        P4.this.overridePendingTransition(0, 0);
                        P4.this.finishAffinity();
                    }
                }.start();
            }
        });
//pausar conteo
        ImageView pausaImage = findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks the cue; the timer cancels itself on its next
        // tick.
        pausaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //sonido por locución
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });
        ImageView pleft = findViewById(R.id.left);
        // Goes back to M3 and speaks ejercicio0Name. Both flags are set so the running timer
        // cancels rather than updating on. Unlike onFinish, finish() closes only this activity.
        pleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //sonido por locución
                if (sharedPref.getBoolean("voz", true)) {
                    String ej0 = ejercicio0Name;
                    ttsManager.initQueue(ej0);
                }
                Intent intent = new Intent(P4.this, M3.class);
                P4.this.startActivity(intent);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });
        ImageView pright = findViewById(R.id.right);
        // Skips ahead to M4 at once, the same target the countdown opens when it ends.
        pright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //sonido por locución
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P4.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P4.this, M4.class);
                P4.this.startActivity(intent);
                P4.this.overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });
        //interticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defining the Interstitial Ad
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
// check ad is loaded
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each close, so a later show call has one to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next Interstitial Ad
                requestNewInterstitial();
            }
        });
        // First load. The close dialog's exit button shows it only to users whose monthly flag is
        // false.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume again. The click
        // runs the whole continue handler, spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume and cancelled here; one already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request names DEVICE_ID as a test device and loads once; both listener callbacks do
     * nothing.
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
        // The banner is found in onCreate even when hidden for subscribers, so resume, pause and
        // destroy still reach it.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the object itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses it, as the close and continue buttons do. All three leave isPaused
            // set, so the countdown waits for continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
// Referenciamos los controles
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the task's activities, then opens C5N1E3. The interstitial show call
                    // runs only when the monthly flag is false; the biyearly and yearly lookups do
                    // not change the outcome.
                    P4.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any tick still pending stops instead of
                    // updating the screen.
                    isCanceled = true;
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

}
