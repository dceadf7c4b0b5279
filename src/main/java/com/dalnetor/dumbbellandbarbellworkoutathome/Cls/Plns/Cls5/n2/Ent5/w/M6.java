/*
 * Runs one timed exercise step of a workout as a screen. It shows a looping GIF, counts down 45
 * seconds, then moves on to the next step's screen. A single CountDownTimer field drives the
 * countdown, and the start, pause, navigation and exit handlers talk to it only through the shared
 * isPaused, isCanceled and timeRemaining fields. onStop and onStart use the same fields to suspend
 * a running countdown while the screen is hidden. Speech and whistle cues depend on default
 * SharedPreferences flags. Subscription flags in a separate preference file decide whether an ad
 * banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Banner view that is either hidden or loaded with an ad in onCreate; the lifecycle overrides
     * pass resume, pause and destroy on to it.
     */
    private AdView mBottomBanner;
    /**
     * Name of the private preference file holding subscription flags; it is separate from the
     * default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Pausing is lazy: nothing stops the timer directly, and the next onTick that sees this flag
     * cancels it. The display therefore freezes within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any late tick cancels its timer instead of writing to
     * views.
     */
    private boolean isCanceled = false;

    private int duration;

    /**
     * Milliseconds left as of the last live tick; the start button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was running, so that onStart resumes it; a
     * pause the user chose stays in place.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data, set once in onCreate and read by the detail screen, speech cues and
     * navigation.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M6.PREF_FILE, 0);
    }

    /**
     * Each call returns a fresh editor on PREF_FILE, so a put must be committed on that same
     * editor to be saved.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M6.PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Freezes the GIF and marks the countdown paused before showing the info dialog;
                // it stays paused until start is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // can't be opened, the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final locals captured by the detail-screen click handler below.
        final String titu =ejercicioName;
        final String des =ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;

        ImageView ejercicio6= findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Informacion = findViewById(R.id.info);
        Informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the countdown before opening the detail screen; when the user comes back,
                // onStart restarts only the animation, not the timer.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; 45 gives a 45000 ms countdown, and the progress formulas divide
        // by duration * 10.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden, otherwise an ad is
        // requested. The nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView bStart = findViewById(R.id.continuar);
        // Resume handler. It cancels any existing timer and builds a new one from timeRemaining,
        // so pressing it while running just restarts from the last tick.
        bStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        // Cancels on the first tick after a pause or cancel; timeRemaining keeps
                        // the value from the last live tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // l / (duration*10) maps milliseconds left onto a 0–100 scale. For
                            // example, with duration 45, l = 22500 gives 22500 / 450 = 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken cues default to on when the "voz" key has never been saved.
                Boolean isChecked = sharedPref.getBoolean("voz",true);
                if (isChecked){
                    String sounds = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sounds);
                }
            }
        });

        ImageView bPause = findViewById(R.id.pausa);
        // Only sets the flag; the running timer stops itself on its next tick.
        bPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                Boolean isChecked = sharedPref.getBoolean("voz",true);
                if (isChecked){
                    String sounds = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sounds);
                }
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting both flags before leaving stops any tick still queued from touching
                    // this screen.
                    isPaused = true;
                    isCanceled = true;
                    Boolean isChecked = sharedPref.getBoolean("voz",true);
                    if (isChecked){
                        // Announces the pause text followed by this exercise's name, then replaces
                        // this screen with the previous step, P6, without animation.
                        String pausa =getResources().getString(R.string.pausa);
                        final String next =ejercicioName;
                        String sounds = pausa+next;
                        ttsManager.initQueue(sounds);
                    }

                    Intent intent = new Intent(M6.this, P6.class);
                    startActivity(intent);
                    // A 0, 0 transition swaps screens with no animation, and finish() keeps this
                    // step off the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Boolean isChecked = sharedPref.getBoolean("voz",true);
                if (isChecked){
                    // Same as going back, but the spoken name is the next exercise's and the
                    // target is P7.
                    String pausa =getResources().getString(R.string.pausa);
                    final String next =ejercicioNext;
                    String sounds = pausa+next;
                    ttsManager.initQueue(sounds);
                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing the dialog doesn't resume, so the
                // user has to press start again.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed text link through the system share chooser after pausing the
                // countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180° makes it drain from the other end as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the click listeners are set, but still inside onCreate, so it exists
        // before any click can reach initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, started right away with the full length (45 × 1000 = 45000 ms). Its
        // tick logic is the same as the start button's timer.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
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
        // The animation follows visibility. A countdown that onStop paused resumes here; one the
        // user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the start button's handler, which rebuilds the timer from timeRemaining and
            // plays the resume cue if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Suspends only a countdown that is actually running; resumeOnStart records that it should
        // be resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses like the close button.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs when the countdown reaches zero. It empties the bar, plays the whistle if "pito" is on
     * (default on) and announces the next exercise if "voz" is on. It then replaces this screen
     * with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        Boolean isChecked = sharedPref.getBoolean("pito",true);
        if (isChecked){
            Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }
        Boolean isChecked2 = sharedPref.getBoolean("voz",true);
        if (isChecked2){
            String descanso =getResources().getString(R.string.pausa);
            final String next =ejercicioNext;
            String sounds = descanso+next;
            ttsManager.initQueue(sounds);
        }

        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The ad request names DEVICE_ID as a test device before loading into the banner.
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
        // Forwards activity lifecycle calls to the banner; the null check covers a banner that was
        // never found.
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
     * Exit confirmation built as a plain Dialog. Its constructor builds and shows the dialog, so
     * the handlers just call new DialogCerrarRutina(...).
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Lets back or an outside tap dismiss the dialog, the same as its close and continue
            // buttons.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the timer canceled, clears every activity in the task with
                    // finishAffinity, then opens C5N2E5 from the application context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
