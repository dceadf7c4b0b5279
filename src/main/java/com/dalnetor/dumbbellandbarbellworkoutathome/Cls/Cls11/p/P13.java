/*
 * Runs one timed exercise step in a workout sequence: it shows the exercise title, plays its GIF
 * from assets, and counts down 40 seconds on a text label and a progress bar. When the countdown
 * finishes, it whistles and speaks according to the "pito" and "voz" preferences, then opens M13
 * and finishes the task's earlier activities. The info, share, close, pause and back actions stop
 * the GIF and set isPaused, which makes the running timer cancel itself on its next tick; continue
 * then builds a fresh timer from timeRemaining. The left and right arrows set both flags and jump
 * to M12 or M13. onStop and onStart use resumeOnStart to halt a running countdown while the screen
 * is hidden and restart it on return, and a bottom banner ad loads unless a stored subscription
 * flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when stepping back to M12, and ejercicioName titles the screen and
     * is spoken on finish or skip forward; the other three are only passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds, used both to build the first timer's length and as the
     * divisor in every progress calculation, including resumed timers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; once true, the current timer cancels itself on its next tick, leaving
     * timeRemaining at the last recorded value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog; like isPaused it stops
     * the timer on its next tick, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, and the starting length for the timer that
     * continue creates; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is tapped, so onStop and continue always act on whichever timer
     * was created last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so a screen the user paused
     * stays paused after it becomes visible again.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * This named file holds the subscription flags, separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode, opened through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Keys that were never written read as false, so with no stored subscription the banner ad is
     * requested.
     */
    public boolean getSubscribeItemValueFromPref(String strKeyName) {
        SharedPreferences settings = getPreferenceObject();
        return settings.getBoolean(strKeyName, false);
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String strKeyName, boolean isSubscribe) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strKeyName, isSubscribe);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait means turning the device does not recreate the activity, which would
        // run onCreate again and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Obtener el GifImageView desde el layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Indicar la fuente del GIF
        try {
            // The whole GIF is read into memory; if the asset cannot be opened, the exception is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            // Iniciar la animación
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageexercises = findViewById(R.id.ejer13);
        imageexercises.setImageResource(R.drawable.ic_ejercicios);
        imageexercises.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotocuerpo = findViewById(R.id.image);
        fotocuerpo.setImageResource(R.drawable.clases_11);

        // Final copies are captured by the info listener below.
        final String titu = ejercicioName;final String des = ejercicioDesc;final String g = ejercicioGif;final String v = ejercicioVideo;
        LinearLayout Info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, coming back does not resume it automatically, and the user taps continue.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titu); intent.putExtra("desc", des); intent.putExtra("gif",g); intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is set; otherwise an ad is requested.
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

        TextView textpause = (TextView) findViewById(R.id.textPausa);
        textpause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 40 seconds.
        String dura = "40";
        duration = Integer.parseInt(dura);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end, so it visibly drains
        // as the value drops.
        progressBar.setRotation (180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40 × 1000 = 40000 ms.
        long millisInFuture = duration * 1000;

        ImageView BInfo = findViewById(R.id.buttonInfoClases);
        BInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pauses exactly like the other interruptions before the info dialog is
                        // created.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases11NoEquip Pop = new DialogInfoClases11NoEquip(P13.this);
                    }
                }
        );

        // Ticks every 100 ms; the label truncates to whole seconds, so 39999 ms shows "39".
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso actual en función del tiempo restante y la duración total
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is 40 × 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // 399 ms gives 0: progress runs from 100 down to 0 as whole percentages of the
                    // full duration.
                    progressBar.setProgress(progress);

                    // Recorded only while running, so a resumed timer starts from the last tick's
                    // value and loses at most about one 100 ms interval.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel therefore takes effect on the next tick, not at the moment
                    // the button is tapped.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both preferences default to true, so the whistle and voice play on a device
                // where they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sfd = ejercicioName;
                    ttsManager.initQueue(sfd);
                }

                // The last tick can leave the bar slightly above 0, so it is cleared explicitly
                // here.
                progressBar.setProgress(0);

                Intent bien = new Intent(P13.this, M13.class);
                startActivity(bien);
                overridePendingTransition( 0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from M13 does not return here.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is built and shown inside its constructor; the variable is
                        // not used afterwards.
                        DialogCerrarRutina gr;
                        gr = new DialogCerrarRutina(P13.this);

                        gifImageView.stopAnimation();
                        // The dialog's own continue button only dismisses it, so the countdown
                        // stays paused until the screen's continue is tapped.
                        isPaused = true;
                    }
                }
        );

        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (sharedPref.getBoolean("voz", true)) {
                            String sfd =  getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(sfd);
                        }

                        // Flags are cleared before the new timer starts, or its first tick would
                        // cancel it immediately.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Cancelling the previous timer keeps two timers from running at once, for
                        // example when continue is tapped twice.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Progress is still computed against the full duration, so the bar resumes
                        // where it stopped: timeRemaining 25000 gives 25000 / 400 = 62.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                                    // Calcula el progreso actual en función del tiempo restante y la duración total
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);

                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {

                                // Like the first timer's finish, this one follows the "pito" and
                                // "voz" settings.
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String sfd = ejercicioName;
                                    ttsManager.initQueue(sfd);
                                }

                                progressBar.setProgress(0);

                                Intent bien = new Intent(P13.this, M13.class);
                                startActivity(bien);
                                overridePendingTransition( 0, 0);
                                // Same ending as the first timer: the next step opens and earlier
                                // activities in the task are finished.
                                finishAffinity();

                            }
                        };
                        countDownTimer.start();

                    }
                }
        );

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // Only the flag is set; the timer stops itself on its next tick, and
                        // timeRemaining keeps the value continue needs.
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String sfd =  getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sfd);
                        }

                    }
                }
        );

        ImageView imageleft = findViewById(R.id.left);
        imageleft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both flags are set before navigating, so the timer stops and onStop will
                        // not schedule a resume.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String sfd = ejercicio0Name;
                            ttsManager.initQueue(sfd);
                        }

                        Intent bien = new Intent(P13.this, M12.class);
                        startActivity(bien);
                        overridePendingTransition( 0, 0);
                        // Unlike a completed countdown, this uses finish, so only this activity
                        // closes.
                        finish();
                    }
                }
        );

        ImageView imageright = findViewById(R.id.right);
        imageright.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String sfd = ejercicioName;
                            ttsManager.initQueue(sfd);
                        }

                        Intent bien = new Intent(P13.this, M13.class);
                        startActivity(bien);
                        overridePendingTransition( 0, 0);
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The flag is reset before the click, which reruns the continue handler, including the
            // spoken sn_weiter announcement when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina gr;
        gr = new DialogCerrarRutina(P13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks the device identified by DEVICE_ID as a test device for ad serving.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // The null check guards the banner lifecycle calls in this method and in onPause and
        // onDestroy.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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
     * The constructor builds and shows the exit dialog, and its buttons act on the outer
     * activity's isCanceled flag and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the dialog layout's own drawing is visible.
            ColorDrawable cd = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(cd);

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Dismissing leaves the countdown paused, as it was when the dialog
                            // opened.
                            dialog.dismiss();
                        }
                    }
            );

            salir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCanceled stops the timer on its next tick before the activity
                            // finishes and the Cl11Act screen opens.
                            isCanceled = true;
                            finish();
                            startActivity(new Intent(getApplicationContext(), Cl11Act.class));
                        }
                    }
            );

            continuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    }
            );

            dialog.show();
        }
    }
}
