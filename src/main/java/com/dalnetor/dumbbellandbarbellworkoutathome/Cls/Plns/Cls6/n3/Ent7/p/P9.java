/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and looping
 * GIF, counts down 35 seconds with a progress bar, and then moves on to M9. One CountDownTimer is
 * shared by the pause, continue and lifecycle code through the isPaused, isCanceled and
 * timeRemaining fields: pausing only sets a flag, the timer cancels itself on its next tick, and
 * continuing builds a fresh timer from the last remaining time. onStop and onStart use
 * resumeOnStart to suspend and restart a running countdown while the screen is out of view. The
 * arrow buttons jump to M8 or M9 and the close dialog opens Clase6Nivel3Entreno7, while voice
 * prompts and a whistle depend on default preferences and a banner ad shows unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the private preferences file (mode 0 is MODE_PRIVATE) where subscription flags are
     * stored as booleans keyed by item id.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Builds a fresh editor on each call, so each save is its own transaction.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a missing key reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return  getPreferenceObject().getBoolean(item,false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    /**
     * ejercicio0Name is the name spoken when going back to M8; the other strings describe the
     * current exercise and are handed to the detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Checked on every timer tick; setting it true is how any handler pauses, because the timer
     * cancels itself on its next tick instead of being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; continuing restarts from here, so it can lag the
     * true time by up to the 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and countdown before opening the info dialog; the countdown resumes only
        // through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(P9.this);
            }
        });

        ejercicio0Name  = this.getResources().getString(R.string.z74);
        ejercicioName  = this.getResources().getString(R.string.z75);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        // Hides the exercise markers this routine does not use.
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes its frames as a byte array.
        AssetManager assetManager = getAssets();
        try {
            InputStream gifStream = assetManager.open(ejercicioGif);
            byte[] gifByteArray = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The GIF simply stays empty if the asset can't be read
        }

        // Highlights this exercise's marker in red; SRC_IN keeps the icon's shape and replaces its
        // color.
        final ImageView ejerc = findViewById(R.id.ejer9);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        int resColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejerc.setColorFilter(resColor, PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener can capture them.
        final String title = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is hidden and no ad is requested; the
        // nested checks only hide it again, so when that flag is false an ad is loaded whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; the countdown text and the progress both derive from this value.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the draining bar empties in the opposite direction to its
        // default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is initialized before the timer starts so the first spoken prompt can be queued.
        ttsManager = new TTSManager();
        ttsManager.init(P9.this);

        // 35 * 1000 is computed in int and then widened, giving 35000 ms.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: a flag set by any handler makes the timer
                // cancel itself here, leaving timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 34999 ms shows 34.
                    String etSeconds = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(etSeconds);
                    // Dividing by duration*10 gives a 0–100 share of the full exercise: with 35 s
                    // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both sound preferences default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P9.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameTts = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                P9.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task, so going back
                // from M9 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused until continue is tapped.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes by building a new timer from timeRemaining rather than restarting the
                // old one, which is cancelled first so two timers never tick at once; its
                // callbacks repeat the first timer's, so a change to tick or finish behavior must
                // be made in both.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String etSeconds = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(etSeconds);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P9.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameTts = ejercicioName;
                            ttsManager.initQueue(ejercicioNameTts);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onStop from arming a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, since that is the screen being
                    // opened.
                    String ejercicioNameTts = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNameTts);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward announces the current exercise's name before opening M9,
                    // the same screen reached when the countdown ends.
                    String ejercicioNameTts = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTts);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }//oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming follows the same path as a tap,
            // including its spoken prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; one the user paused stays paused on return, and
        // one cancelled by leaving is not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation and pauses, as the close
        // button does.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bt_close = dialog.findViewById(R.id.buttonCerrar);
            Button bt_Salir = dialog.findViewById(R.id.buttonSalir);
            Button bt_Continuar = dialog.findViewById(R.id.buttonContinuar);
            bt_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}
            });
            bt_Salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen cancelled before finishing so onStop does not schedule a
                    // resume, then opens Clase6Nivel3Entreno7.
                    isCanceled = true;
                    P9.this.finish();
                    P9.this.startActivity(new Intent(P9.this.getApplicationContext(),Clase6Nivel3Entreno7.class));
                }
            });
            bt_Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the activity's lifecycle; the null checks cover findViewById
        // returning null when the layout has no banner.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() { super.onDestroy();
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }
}
