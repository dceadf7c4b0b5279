/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a GIF read from
 * assets, and a countdown with a progress bar and spoken cues, and it lets the user pause, resume,
 * step back to a pause screen or leave. onCreate wires all the buttons and starts a 35-second
 * countdown, and each tick stores the remaining time in the shared field timeRemaining, which the
 * resume button uses to build a fresh countdown. Pausing and leaving only set the isPaused and
 * isCanceled flags, which the running countdown reads on each tick. The banner is loaded, and the
 * interstitial shown, only when none of three subscription flags is stored in the MyPrfDB
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Opens the private MyPrfDB store (mode 0) that holds the subscription flags. It is a separate
     * store from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    /**
     * Returns false for any item never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously and returns only after the write is finished.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /* Device ID para AdMob */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file read by the subscription checks in onCreate and in the exit
     * dialog.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise length in seconds. It also sets the divisor that turns remaining milliseconds into
     * a progress value.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, close, share, pause and back actions, and cleared only by the resume
     * button.
     */
    private boolean isPaused = false;
    /**
     * Set only by the left button and the exit dialog's leave button, and cleared by resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran. It starts at 0 and is the starting
     * amount for a resumed countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    // AdMob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Kept in fields so the detail screen extras and the spoken pause message can reuse the
        // exercise name and data.
        ejercicioName = this.getResources().getString(R.string.barra_m9_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m9_5);
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo = "pSS4m5o-L2o";

        TextView nameTitle = findViewById(R.id.titulo);
        nameTitle.setText(ejercicioName);

        ImageView png = findViewById(R.id.image);
        png.setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory and starts it. If the asset can't be opened, the
        // exception is swallowed and no animation is set.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown at its next tick. The name, description,
        // GIF file name and video id are passed as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView ima3 = findViewById(R.id.ejer24);
        ima3.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first countdown below runs 35,000 ms.
        duration = Integer.parseInt("35");




        //Info Ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Showing the info dialog also stops the GIF and pauses the countdown.
        ImageButton.OnClickListener listenInfo = new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity24.this);
            }
        };
        buttonInfoClases.setOnClickListener(listenInfo);

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        boolean ad1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (ad1 == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean ad2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (ad2 == true) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean ad3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (ad3 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //Button Comenzar
        ImageView continuar = findViewById(R.id.continuar);
        ImageButton.OnClickListener listen5 = new ImageButton.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last saved timeRemaining rather than the full
                // duration, so a pause at 12,400 ms resumes at 12,400 ms. The previous timer is
                // cancelled first so two timers don't both update the views.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        // Pausing works only through these flags: the next tick sees them and
                        // cancels. Until then the countdown keeps going.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds by integer division: 34,999 ms displays 34.
                            textView.setText(String.valueOf(timeRemaining / 1000));

                            // Dividing by duration*10 (350 for 35 s) maps remaining time onto 0 to
                            // 100: 35,000 ms gives 100 and 17,500 ms gives 50.
                            int time = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(time);
                            // Written to the activity's field rather than the tick parameter that
                            // shadows it, so a later resume can start from this point.
                            MainActivity24.this.timeRemaining = timeRemaining;
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity24.this.onCountdownFinish();
                    }
                }.start();
                // The voice setting defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String start_end_voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start_end_voice);
                }
            }
        };
        continuar.setOnClickListener(listen5);

        //Button Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF, announces the pause if voice is on, and lets the next tick cancel the
        // countdown.
        ImageButton.OnClickListener listen6 = new ImageButton.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String start_end_voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start_end_voice);
                }
                isPaused = true;
            }
        };
        pausa.setOnClickListener(listen6);

        ImageView left = findViewById(R.id.left);
        // Ends the countdown for good and announces the pause text followed directly by the
        // exercise name. It then opens Pause_24 with no transition animation and closes this
        // screen.
        ImageButton.OnClickListener listen7 = new ImageButton.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String nameExercise = ejercicioName;
                    ttsManager.initQueue(pause + nameExercise);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                MainActivity24.this.overridePendingTransition(0, 0);
                MainActivity24.this.finish();
            }
        };
        left.setOnClickListener(listen7);


        //Button Next Disable
        ImageView right = findViewById(R.id.right);
        // This screen shows no next-exercise button.
        right.setVisibility(View.GONE);


        //Button Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the countdown while the dialog is up.
        ImageButton.OnClickListener listen11 = new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        };
        buttonClose.setOnClickListener(listen11);

        //Button Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system chooser.
        ImageButton.OnClickListener listen12 = new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String URL = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, URL);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        };
        buttonShare.setOnClickListener(listen12);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180.0F);

        textView = findViewById(R.id.timer);

        // Created before the first countdown starts. The button listeners use it only when
        // clicked, which happens after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int milliseconds = duration * 1000;
        // The first run starts from the full duration, and its ticks feed timeRemaining for any
        // later resume. Its tick logic is the same as in the resume listener.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeRemaining / 1000));

                    int time = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(time);
                    MainActivity24.this.timeRemaining = timeRemaining;
                }
            }

            @Override
            public void onFinish() {
                MainActivity24.this.onCountdownFinish();
            }
        }.start();

        // Adm
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another one is requested so an ad is loaded for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the replacement ad right after the shown one is dismissed.
                requestNewInterstitial();
            }
        });

        // Adm
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs whenever the screen becomes visible and stops in onStop, separately from
        // the countdown's flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back doesn't call super, so it never closes the screen by itself. Instead it opens the
        // exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity24.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor. Callers keep no reference, so the
         * instance matters only through its button listeners.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Button Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // Closes only the dialog. The countdown stays paused until resume is pressed.
            ImageButton.OnClickListener mCerrar = new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            buttonCerrar.setOnClickListener(mCerrar);

            //BtnSalir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Opens Clase10ActivityEntreno10 and shows an interstitial only when no subscription
            // flag is set; the empty branches cover subscribers. It then ends the countdown and
            // closes this screen.
            Button.OnClickListener mSalir = new Button.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // The running countdown stops at its next tick. The dialog and this activity
                    // are then closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            };
            buttonSalir.setOnClickListener(mSalir);

            //BtnContinuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Dismisses the dialog and closes this screen as well.
            Button.OnClickListener mContinuar = new Button.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog.dismiss();
                    finish();
                }
            };
            buttonContinuar.setOnClickListener(mContinuar);

            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar and shows the end text, then plays
     * the whistle if "pito" is on and speaks the end text if "voz" is on; both settings default to
     * true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String start_end_voice = getResources().getString(R.string.end);
            ttsManager.initQueue(start_end_voice);
        }
    }

    // Adm
    private void requestNewInterstitial() {
        // Every ad request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again after each close, so loading repeats for every shown
        // ad.
        mInterstitialAd.loadAd(adRequest);
    }

    // Adm
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty; loading has already been started just above.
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
        // Forwards the activity's resume to the banner. The null check guards against a missing
        // banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the pause to the banner, mirroring onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever countdown is current, so no later tick or finish touches the views of
        // a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            // Releases the banner after the countdown is stopped.
            mBottomBanner.destroy();
        }
    }

}
