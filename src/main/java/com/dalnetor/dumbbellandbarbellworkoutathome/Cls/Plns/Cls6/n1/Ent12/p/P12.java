/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a GIF read
 * from assets, counts down 65 seconds on a text view and a progress bar, then plays a whistle and
 * speaks the exercise name if those settings allow, and moves on to M12. The pause, continue,
 * skip, info, share, close and back actions all work through the shared isPaused and isCanceled
 * flags. Each timer tick checks those flags and cancels the timer, while timeRemaining keeps the
 * last ticked value so continue can build a new timer from it. onStop and onStart use
 * resumeOnStart to freeze a running countdown and restart it. Subscription flags read from a
 * private preference file decide whether the bottom banner is loaded and whether an interstitial
 * is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Passed to every ad request in this class as a test device, so that device gets test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding subscription flags keyed by SubsActivity's ids; the mode
     * value 0 is MODE_PRIVATE.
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
     * Returns false for a key that was never saved, so a device with no stored flag counts as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name spoken when the user goes back to M11; the other strings describe this screen's own
     * exercise and are copied into final locals for the detail intent.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Neither flag stops the timer directly: the running timer reads them on its next tick, at
     * most 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue restarts from this value, so pausing
     * must leave it untouched.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes that countdown
     * once and then clears the flag.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botoninfoclase = findViewById(R.id.buttonInfoClases);
        botoninfoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the animation and the countdown; nothing in this
                // handler restarts them, so the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno12 Dialogoinfoclase = new DialogInfoClases6Nivel1Entreno12(P12.this);
            }
        });

        //DATOS
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = 	"z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be opened or read, the empty catch leaves the view without frames
            // and the rest of the screen still builds.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejericonbr = findViewById(R.id.ejer12);
        ejericonbr.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red colour, marking this exercise's
        // position in the row of icons.
        ejericonbr.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejerci6nbr = findViewById(R.id.image);
        ejerci6nbr.setImageResource(R.drawable.clases_06);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearlayot= findViewById(R.id.info);
        linearlayot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});

        //BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and no
        // ad is requested, whatever the other two flags hold; otherwise setUpBottomBanner loads an
        // ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // User didn't subscribe to the monthly item
            setUpBottomBanner();
        }

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds: 65 becomes 65000 ms for the timer, and each tick's progress is
        // millis / (65 * 10), so 65000 ms shows 100 and 32500 ms shows 50, a percentage that falls
        // to 0 at the end.
        duration = Integer.parseInt("65");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking bar drains toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationInMilliSec = duration * 1000;
        // Ticks every 100 ms, and the text shows whole seconds by integer division; for example,
        // 64999 ms shows 64.
        countDownTimer = new CountDownTimer(durationInMilliSec, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Once cancelled, the timer does not come back; continue replaces it with a
                    // new timer built from timeRemaining.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // The "pito" (whistle) and "voz" (voice) settings default to true, so sound and
                // speech are on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P12.this, M12.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it in the task, so
                    // pressing back on M12 does not return to this countdown.
                    finishAffinity();
            }
        }.start();

        //GO TO CLOSE SCREEN
        ImageView buttoncerrar = findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog shows it at once, so no reference has to be kept.
                DialogCerrarRutina closeplan = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so the exercise does not run out while the chooser
                // is open; the user resumes with continue.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationInMilliSec = timeRemaining;
                // Cancelling any existing timer first stops two timers from running at once;
                // otherwise both would finish, and M12 would be started twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A copy of the first timer's logic, starting from the saved remaining time
                // instead of the full duration.
                countDownTimer = new CountDownTimer(durationInMilliSec, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pause= findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag; the next tick sees it and cancels the timer, and
                // timeRemaining keeps the value that continue needs.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozpause);
                }
            }
        });

        //GO TO M11
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so onStop sees the countdown as stopped and does not
                // schedule a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this finishes only this activity, so the rest
                // of the task stays in place.
                finish();
            }
        });

        //GO TO M12
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FULL SCREEN BANNER
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // inicia ads
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next interstitial once this one is closed
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start whatever the pause state; only the countdown
        // depends on resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which speaks the resume phrase if voice is
            // on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets flagged, so a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for the next tick, so no time
            // counts down while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen; it pauses the countdown and asks
        // for confirmation instead.
        DialogCerrarRutina temp = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //ESTA LINEA HACE TRASPARENTE EL FONDO DE LA PANTALLA EMERGENTE
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving closes the whole task and opens the plan screen. The interstitial is
                    // shown only when the monthly flag is false, the same rule the banner follows.
                    finishAffinity();
                    Intent intent = new Intent(P12.this.getApplicationContext(), Clase6Nivel1Entreno12.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // User didn't subscribe to the monthly item
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as ended, so any later tick cancels it and onStop does
                    // not schedule a resume.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }}





    //functions to handle banner ads
    private void setUpBottomBanner() {
        // The listener callbacks are empty, so loading or closing the banner has no effect on the
        // screen.
        AdRequest adRequestBotton = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBotton);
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
        // The banner may be null if the view is missing, so each lifecycle forward checks for null
        // first.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called from onCreate and after each interstitial closes, so a fresh ad is loading for the
     * next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }}
