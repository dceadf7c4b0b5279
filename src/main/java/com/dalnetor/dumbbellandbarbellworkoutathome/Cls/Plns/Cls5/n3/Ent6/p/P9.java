/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and an animated
 * GIF from assets, counts down 35 seconds with a text readout and a progress bar, and then plays
 * an optional whistle and voice prompt before moving on to M9. The flags isPaused and isCanceled
 * are read on every timer tick, and setting either one makes the running timer cancel itself.
 * timeRemaining keeps the last ticked time, so the continue button can build a fresh timer from
 * it. onStop and onStart use resumeOnStart to halt a running countdown when the screen is hidden
 * and restart it on return, and subscription flags in a private preferences file decide whether a
 * bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device, so its value only affects how ad requests
     * are tagged.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app, and the same file
     * name is used for reads and writes.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unknown key returns false, so a device with no stored purchase is treated as not
     * subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return  getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * These are the default shared preferences, separate from PREF_FILE, and they hold the user's
     * sound settings "pito" and "voz".
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last active tick, and the continue button builds the next
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stopping the animation and setting isPaused makes the timer cancel itself on its
                // next tick, so the countdown halts while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView textViewEjerName = (TextView) findViewById(R.id.titulo);
        textViewEjerName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset can't be opened or read, the empty catch leaves the view without a GIF
            // while the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView imagenEjer9 = (ImageView) findViewById(R.id.ejer9);
        imagenEjer9.setImageResource(R.drawable.ic_ejercicios);
        imagenEjer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenBg = (ImageView) findViewById(R.id.image);
        imagenBg.setImageResource(R.drawable.clases_05);

        // These final copies exist because the anonymous click listener below can only capture
        // effectively final locals.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //Bottom Banner Ad
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and only when none is set is
        // an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step length in seconds, so the timer below runs for 35 * 1000 = 35000 ms with a tick
        // every 100 ms.
        String n = "35";
        duration = Integer.parseInt(n);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it from the opposite end, so as the value drops it
        // visibly drains in that direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // This converts the time left into a percentage of the full step. For example,
                    // 35000 / (35 * 10) = 100 at the start and 17500 / 350 = 50 halfway through,
                    // and integer division rounds down.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                } else {
                    // Pause and cancel don't stop the timer directly, so it stops itself here, and
                    // timeRemaining keeps the last running value from before the flag was set.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true, so a user who never changed them hears the
                // whistle and the voice prompt.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                progressBar.setProgress(0);
                Intent nextPage = new Intent(P9.this, M9.class);
                startActivity(nextPage);
                P9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so back navigation from M9 won't return to earlier steps.
                P9.this.finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog only pauses the countdown; its continue and close buttons just
                // dismiss it, and the timer runs again only after the on-screen continue control
                // is pressed.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken resume prompt is queued before the timer restarts and only when voice
                // is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The earlier timer is cancelled, and a new one is built from the saved remaining
                // time rather than restarted.
                long millis = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remaining time, while duration still
                // scales the bar. For example, resuming with 12000 ms shows 12000 / 350 = 34
                // percent.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // The bar is scaled by the full duration rather than by millis, so it
                            // continues from where it stopped instead of jumping back to 100.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent nextPage = new Intent(P9.this, M9.class);
                        startActivity(nextPage);
                        P9.this.overridePendingTransition(0, 0);
                        P9.this.finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it within one 100 ms tick
                // and cancels itself, keeping timeRemaining for a later resume.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes onStop skip marking the step for
                // resume once this activity leaves the screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces ejercicio0Name and opens M8.
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                Intent nextPage = new Intent(P9.this, M8.class);
                startActivity(nextPage);
                P9.this.overridePendingTransition(0, 0);
                // Unlike the timer finish, this uses finish() and leaves the earlier activities in
                // the task.
                P9.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                // Skipping forward goes to the same M9 screen the countdown reaches on its own.
                Intent nextPage = new Intent(P9.this, M9.class);
                startActivity(nextPage);
                P9.this.overridePendingTransition(0, 0);
                P9.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, where onCreate already started the animation, so calling
        // startAnimation again here is expected.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue control reuses its handler to rebuild a timer from
            // timeRemaining, which keeps the resume logic in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume, so a step the user
        // paused stays paused after returning to the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key doesn't leave the screen right away; it pauses the step and asks through
        // the close-routine dialog.
        new P9.DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once, and callers never keep the instance.
         */
        private DialogCerrarRutina(Context appcontext) {
            final Dialog dialog = new Dialog(appcontext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by back or an outside tap, which, like close
            // and continue, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled before finishing keeps the timer from resuming and keeps
                    // onStop from scheduling a resume while the workout overview C5N3E6 opens.
                    isCanceled = true;
                    P9.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));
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

    private void setUpBottomBanner(){
        // Only reached for users without a subscription flag, so subscribers never send an ad
        // request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading and closing an ad have no effect on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the case where the lifecycle runs before onCreate assigns
        // mBottomBanner; a hidden banner is still paused and resumed.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the AdView releases its ad resources along with the activity.
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
