/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name and a GIF read
 * from assets, then counts down 40 seconds with a text readout and a progress bar. When the count
 * ends it may whistle and speak, opens M13, and closes this activity and those below it with the
 * same affinity. The pause, continue, previous, next, info, share and close controls all steer the
 * countdown through two shared flags, isPaused and isCanceled, which every tick checks before it
 * updates the views. Continuing replaces the timer with a new one sized from timeRemaining, the
 * value the last tick stored. onStop arms resumeOnStart so that onStart can restart a countdown
 * the user had not paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {


    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share and close; each tick that sees it true cancels its own timer, and
     * onStop then does not arm a resume.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit); like isPaused it stops ticks, and
     * it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; Continuar uses it as the length of the
     * replacement timer. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running countdown was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //Pref  Saving Data
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Opens the private (mode 0) file MyPrfDB, which is separate from the default preferences that
     * hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An item that was never saved reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId,purchased).commit();
    }

    //ads
    //banner
    private AdView mBottomBanner;
    // Banner Test DEVICE_ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Init
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the running timer cancels itself on its next tick;
        // resuming is left to the Continuar control.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno11(P13.this);
            }
        });

        //Ejercicio Actual
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        // Copied into a final local so the info listener below can capture it.
        final String title = ejercicioName;

        //Ejercicio Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Carga Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Colores y Estados
        ImageView ejer = findViewById(R.id.ejer13);

        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it fully in the red colour, marking this
        // exercise's slot.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Info
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P13.this, DetailActCls.class);

                // Pass the title, description, GIF, and video data to the detail activity
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        //ads
        // Banner Create/Retrieve the AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whenever the stored monthly item is true the banner is hidden; when it is false the
        // banner loads, whatever the biyearly and yearly items hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //View gone
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //View gone
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //View gone
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();  //This loads the banner. Comment out this line to NOT load the banner.
        }

        //Timer
        TextView pausa = findViewById(R.id.textPausa);//PAUSA
        pausa.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the tick code divides by it to scale the progress bar.
        this.duration = Integer.parseInt("40");
        this.progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it drains from the opposite side as progress
        // falls.
        this.progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        int timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect at the next tick, about 100 ms later; the skipped tick
                // leaves timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39 and the last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0: the share of the full length still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true when never set, so whistle and voice are on by
                // default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it with the same
                // affinity, leaving M13 on its own.
                finishAffinity();
            }
        }.start();

        //Close
        imageView = findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first; the flag set below then stops the countdown at its next
                // tick, and dismissing the dialog does not restart it.
                new DialogCerrarRutina(P13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        imageView = findViewById(R.id.buttonShare);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store address as plain text through a system chooser, pausing the
                // workout first.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Continuar
        imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    // This cue is also spoken when onStart triggers this click after the app
                    // returns from the background.
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Clearing both flags lets the new timer's ticks run. The old timer is cancelled
                // below first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If Continuar is pressed before any tick has run, this is still 0.
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Both flags were just cleared, so the old timer would keep ticking alongside
                    // the new one unless it is cancelled here.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // It still divides by the full duration, so the bar continues from
                            // where it stopped: resuming at 20000 ms shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        imageView = findViewById(R.id.pausa);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isCanceled stays false, so onStop sees isPaused and does not arm a resume; a
                // paused workout stays paused after the app returns.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Prev
        imageView = findViewById(R.id.left);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops any later tick and keeps onStop from arming a resume
                // for a screen that is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name from R.string.z78, as the screen moves back
                    // to M12.
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's end, which calls
                // finishAffinity.
                finish();
            }
        });
        //Next
        imageView = findViewById(R.id.right);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicioName, the same name the timer's end speaks, before opening
                    // M13.
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the GIF animates again even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar handler, so the resume restarts from timeRemaining and plays
            // its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a screen paused by the user or being left keeps its
        // state and is not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before the activity can stop, so it is not
            // null here.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back asks for confirmation instead of leaving the
        // screen.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Cancelable lets Back or an outside touch dismiss it; the transparent background lets
            // the layout's own shape show.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both only dismiss the dialog; the countdown stays paused until
            // Continuar on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as left so any remaining tick stops and onStop does not
                    // arm a resume.
                    isCanceled = true;
                    finish();

                    // Opens Clase6Nivel2Entreno11 from the application context after this activity
                    // is set to finish.
                    Intent i1 = new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class);
                    startActivity(i1);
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

    //ads
    /***
     * SETUP BOTTOM BANNER
     */
    private void setUpBottomBanner(){
        //Setup Banner Ads (Must do this)
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //Test Ads: Comment this to load real ad.  Change the ID to your test device.
                .build();
        // Called only when the monthly item is false; the request registers DEVICE_ID as a test
        // device.
        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /***
     * onResume for Banner
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is created in onCreate, so this forwards the lifecycle even when the banner
        // is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /***
     * onPause for Banner
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
