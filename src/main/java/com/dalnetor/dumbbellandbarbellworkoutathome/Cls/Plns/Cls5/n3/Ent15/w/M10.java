/*
 * Runs one timed exercise screen in a fixed routine. It shows the exercise's title, looping GIF
 * and a 35-second countdown with a progress bar, and can speak cues aloud and blow a whistle when
 * time runs out. The flags isPaused and isCanceled are shared by every button, lifecycle callback
 * and timer tick: a tick that sees either flag set cancels its own timer, and timeRemaining keeps
 * the position so the continue button can restart from it. When the countdown finishes or the
 * right arrow is tapped, P11 starts; the left arrow starts P10. A close dialog can leave the
 * routine altogether.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Pausing only sets this flag; the running timer stops at its next tick, which sees the flag
     * and cancels itself.
     */
    private boolean isPaused  = false;
    /**
     * Set by leaving actions (back, next, exit) so that no later tick updates the views or saves a
     * position.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each tick that runs while the timer is active, and read by the continue button as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Subscription flags are read from this named preferences file, apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A key that was never stored reads as false, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would rebuild the
        // timer and the flags from scratch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFORMATION
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; nothing here resumes it, so the user must
        // press continue afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(M10.this);
            }
        });

        // EJERCICIO
        String z65 = getResources().getString(R.string.z65);
        // The title, description, asset name, video id and next-exercise name are fixed here; the
        // same values feed the screen, the detail screen and the spoken cues.
        ejercicioName = z65;
        String Desc_z65 = getResources().getString(R.string.Desc_z65);
        ejercicioDesc = Desc_z65;
        String z65_pic = "z65.gif";
        ejercicioGif = z65_pic;
        String z65_vid = "BCW8kgr8D9c";
        ejercicioVideo = z65_vid;
        String z74 = getResources().getString(R.string.z74);
        ejercicioNext = z74;

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into a byte array from the app assets; if the asset cannot be
        // opened, the exception is ignored and the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ejercicio Info
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView icono = findViewById(R.id.ejer10);
        icono.setImageResource(R.drawable.ic_tool_8);
        LinearLayout intent = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way the info button does,
        // sending title, description, GIF name and video id as extras.
        intent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused  = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The keys "voz" (spoken cues) and "pito" (whistle) are read from the default preferences,
        // and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String str = "35";
        final int i = Integer.parseInt(str);
        // Stored in seconds; the tick handlers use it as the divisor that turns remaining
        // milliseconds into a 0–100 progress value.
        duration = i;

        // ADMOB MANAGER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides between hiding the banner and loading an ad; the nested
        // checks run inside that branch and set the same GONE visibility.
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
        // ADMOB MANAGER
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming replaces any existing timer with a new one sized to the saved remaining
                // time, so two timers never drive the views at once.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!(isPaused || isCanceled)){
                            textView.setText("" + millisUntilFinished / 1000);
                            // Remaining ms divided by duration*10 gives a percentage: with 35 s,
                            // 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (M10.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The spoken cue is queued after the timer starts, so speech never delays the
                // countdown.
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        final ImageView paUsa = findViewById(R.id.pausa);
        // Pausing keeps the timer object; it cancels itself on its next tick, leaving
        // timeRemaining at the last value shown.
        paUsa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        // Both flags are set before this activity finishes so that a late tick cancels instead of
        // updating views that are going away.
        back.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The spoken text is the pause string joined directly to the current exercise
                    // name.
                    ttsManager.initQueue(pausa + ejer);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Announces the next exercise with the same format that onCountdownFinish
                    // uses.
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The dialog shows right away from its constructor; the countdown pauses at its
                // next tick while the dialog is open.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown before the chooser opens, and the app's store page
                // goes out as plain text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; //  sharing Link app to Play Store
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes a falling progress value look like a bar that empties
        // in the opposite direction.
        progressBar.setRotation(180);
        textView =  (TextView)findViewById(R.id.timer);

        // Created after the button listeners are set, which is safe because they only reach
        // ttsManager when clicked, after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //setup a countdown timer
        long duration = i * 1000;
        // Ticks are requested every 100 ms; the seconds text uses integer division, so 34999 ms
        // shows as 34.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if(!(isPaused || isCanceled)){
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (M10.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only a return after onStop resumes, by
        // replaying the continue button with the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly rather than waiting for a tick, since a background tick
        // or finish could otherwise move to the next screen unseen.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back button does not leave the screen; it pauses and asks through the close
        // dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused  = true;
    }

    /**
     * Called from onFinish of either timer: it clears the bar, plays the whistle and cue if
     * enabled, then replaces this screen with P11 without a transition.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks are empty
     * and change nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to get test ads on a physical device.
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
        // The banner is null-checked in each lifecycle callback so that resume, pause and destroy
        // always follow the banner's own lifecycle.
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
     * Builds and shows a borderless dialog in its constructor; the instance itself is never kept,
     * and the anonymous listeners hold the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close and continue buttons only dismiss; the countdown stays paused until the
            // continue button on the screen is pressed.
            ImageView btn1 = dialog.findViewById(R.id.buttonCerrar);
            btn1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button btn2 = dialog.findViewById(R.id.buttonSalir);
            btn2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before leaving stops any pending tick from touching views
                    // or reaching onCountdownFinish.
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the routine's overview screen then opens as a fresh start point.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E15.class);
                    startActivity(intent);
                }
            });
            Button btn3 = dialog.findViewById(R.id.buttonContinuar);
            btn3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
