/*
 * Runs one timed exercise screen. It shows the exercise title and an asset GIF, then counts down
 * 45 seconds, updating a number and a progress bar every 100 ms; at zero it whistles and/or speaks
 * depending on preferences, starts M7 and calls finishAffinity. Handlers never stop a timer
 * directly: they set the shared isPaused or isCanceled flags, and the running timer cancels itself
 * on its next tick. The continue button builds a new timer from timeRemaining, and onStop and
 * onStart use resumeOnStart to pause and resume around the screen being hidden. Subscription flags
 * kept in a private preferences file decide whether the bottom banner loads an ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Name of the preferences file holding the subscription flags; it is separate from the default
     * preferences that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled; the
     * continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running timer was interrupted, so onStart resumes just that case
     * and leaves a countdown the user paused still paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;



    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a new editor, so a put must be committed on the same object it was
        // made on, as saveSubscribeItemValueToPref does.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the banner is shown until some
        // subscription flag is saved as true.
        return getPreferenceObject().getBoolean(key, false); // false is default value
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value can be read back as soon as this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // info dialog
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the countdown on its next tick; nothing here clears it,
                // so the timer stays stopped after the dialog until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(P7.this);
            }
        });

        // Get string parameters
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Show Gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // If the asset cannot be opened or read, the IOException is swallowed and the view is
            // left without a GIF.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ejercicio
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);

        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer7.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);

        // ejercicio info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video
                // value under these four extra keys; the countdown is paused first so it does not
                // run on behind it.
                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Stop Bottom Banner Ads if premium is purchased
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The three nested checks hide the banner if any one subscription flag is true; an ad
            // is requested only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // prepara
        TextView prepara = findViewById(R.id.textPausa);
        prepara.setText(R.string.preparate);

        // progress
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String serverSetting = "45";
        // Gives 45, which sets both the timer length (45 × 1000 = 45000 ms) and the progress scale
        // used in onTick.
        duration = Integer.parseInt(serverSetting);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the draining fill shrinks from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are the only stop signal: a handler sets one, and the next tick, at
                // most about 100 ms later, cancels this timer without updating the display.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44999 ms shows as 44 and the final second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                    // 50 and 449 ms gives 0; the bar falls from 100 toward 0.
                    int val = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the next screen starts without this workout's screens behind
                // it; the zero transition removes the switch animation.
                finishAffinity();
            }
        }.start();

        // close
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first; pausing afterwards still stops the timer at its next
                // tick, before the user can choose.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                // Clearing both flags before building the new timer matters: otherwise its first
                // tick would see a flag still set and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is canceled so that two timers never tick against the same
                    // progress bar and timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last saved remaining time while duration is
                // unchanged, so the progress scale continues seamlessly; for example, paused at
                // 30000 ms it resumes at 30000 / 450 = 66.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int val = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick that updated the display.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        // left
        ImageView left = (ImageView)findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well so that the exit dialog's path and onStop both treat
                // the countdown as ended and never resume it.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a finished countdown, this uses finish, which closes only this screen and
                // leaves the rest of the back stack in place.
                finish();
            }
        });

        // next
        ImageView right = (ImageView)findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar resumes through the same path as the user, including the spoken
            // cue and rebuilding the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted and marked to resume, so a user
        // pause or a cancel survives the screen being hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; the user must pick exit in the
        // dialog, and closing the dialog leaves the countdown paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so creating an instance is all a caller
     * needs to do; it reads and sets the enclosing activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            // The transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until
                    // continuar is pressed.
                    dialog.dismiss();

                }
            });

            buttonSalir = dialog.findViewById(R.id.buttonSalir);

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // isCanceled stops the timer's next tick, so it cannot reach onFinish and open
                    // M7 after leaving.
                    isCanceled = true;
                    finish();
                    // The application context is used for the intent because this code runs inside
                    // the nested class's listener.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class);
                    startActivity(intent);
                }
            });

            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the given ad unit ID.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the AdView.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused and resumed alongside the activity so it does no work while the
            // screen is not in front.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the AdView releases its resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
