/*
 * Shows one workout day: a picture, a title, four exercises each with a looping GIF and a fixed
 * "35" count, and a countdown that leads into the workout screen. The countdown is a single timer
 * that can be paused and resumed. onTick writes the remaining time into timeRemaining, and start()
 * rebuilds the timer from that value, so pausing and resuming carry on where it stopped. isPaused
 * and isCanceled are shared by the click handlers, onStop and the timer. onStop pauses a running
 * countdown and sets resumeOnStart, and onStart restarts it. The banner ad is loaded only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase8ActivityEntreno2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * isPaused and isCanceled are read at the next timer tick, so setting either one stops a
     * running countdown within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds, starting at 10000 (10 s). Each tick overwrites it, so
     * after a pause at 6400 ms the next start() counts down from 6400 ms rather than from 10 s.
     */
    private long timeRemaining = 10000;
    /**
     * Holds the current timer so start() can cancel it before replacing it, and onStop can cancel
     * it; it stays null until the first start().
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and read and cleared by onStart so that the
     * countdown resumes once after the screen becomes visible again.
     */
    private boolean resumeOnStart = false;

    // ADSS settings////////////////////////////////////////////////////////////////////////////////////////////
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // SharedPreferences////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Default app preferences. "voz" enables spoken cues and "pito" enables the whistle; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks to portrait, so a rotation cannot recreate the activity and drop the timer state
        // held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider);

        // item////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // titulo////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia2);

        // desc////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_2);

        // ejercicios ////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.man_m2_6);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.barra_m2_10);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_14);

        // gif ////////////////////////////////////////////////////////////////////////////////////////////////////
        GifImageView gif01 = findViewById(R.id.gif01);
        // Each GIF is read whole from assets into memory. If an asset cannot be opened, the
        // IOException is swallowed and that view simply stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m2_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("man_m2_6.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m2_10.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("barra_m2_14.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        // series ////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView secs01 = findViewById(R.id.secs01);
        // The counts are fixed text and are not tied to timeRemaining or to any timer.
        secs01.setText("35");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        // click ////////////////////////////////////////////////////////////////////////////////////////////////////
        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        
        // click 1/////////////////////////////////////////////////////////////////////////////////////////
        final String titu01 = getString(R.string.man_m2_1);
        final String des01 = getString(R.string.Desc_man_m2_1);

        final String titu02 = getString(R.string.man_m2_6);
        final String des02 = getString(R.string.Desc_man_m2_6);

        final String titu03 = getString(R.string.barra_m2_10);
        final String des03 = getString(R.string.Desc_barra_m2_10);

        final String titu04 = getString(R.string.barra_m2_14);
        final String des04 = getString(R.string.Desc_barra_m2_14);



        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops a running countdown at its next tick. Because isPaused
                // is true, onStop will not schedule an automatic resume, so after returning from
                // the detail screen the user must press continue.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno2.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m2_1.gif");
                // Each exercise passes its own asset file name and video id, so these must match
                // the GIF loaded for the same row above.
                intent.putExtra("video", "EsdA3JnQwq8");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno2.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m2_6.gif");
                intent.putExtra("video", "OKmjt5j5oH4");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno2.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "barra_m2_10.gif");
                intent.putExtra("video", "E_YTRdNN9Z8");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityEntreno2.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m2_14.gif");
                intent.putExtra("video", "UGyjDScpfEQ");
                startActivity(intent);
            }
        });
        
        // ADMOB ////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether setUpBottomBanner runs; the nested checks set the
        // same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        
        // temporizador ////////////////////////////////////////////////////////////////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its fill sits at the opposite end and shrinks toward
        // it as progress falls during the countdown.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // The speech manager must be initialised here, before any start() or pause click, because
        // both queue text through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // botonCerrar ////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first makes the next tick stop the timer, so it cannot finish later
                // and open the workout screen after this one has closed.
                isCanceled = true;
                finish();
                startActivity(new Intent(Clase8ActivityEntreno2.this.getApplicationContext(), ClaseB_8Activity.class));
            }
        });
        // botonShare ////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the countdown stops at its next tick and onStop does
                // not schedule a resume; the user resumes it with continue.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // botonMenu ////////////////////////////////////////////////////////////////////////////////////////
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so no reference
                // needs to be kept.
                new Clase8ActivityEntreno2.DialogMenu(Clase8ActivityEntreno2.this);
            }
        });

        // botonSett ////////////////////////////////////////////////////////////////////////////////////////
        ImageView botonSett = findViewById(R.id.buttonEditar);
        botonSett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not paused here. If it is running, onStop pauses it and marks it
                // for resume, so it continues when the user comes back.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // configuracion////////////////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase8ActivityEntreno2.this);
        // continuar ////////////////////////////////////////////////////////////////////////////////////////
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start() is also how a paused countdown resumes, because it reads timeRemaining
                // instead of resetting it.
                start();
            }
        });
        // pausa ////////////////////////////////////////////////////////////////////////////////////////
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is queued before the flag is set. The timer itself stops on its
                // next tick, leaving timeRemaining at the last displayed value.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Passes the launch intent through onNewIntent once creation is complete.
        onNewIntent(getIntent());
    }
        /**
         * Clears both flags, cancels any earlier timer so that two timers never write
         * timeRemaining at once, and starts a new one with 100 ms ticks from the stored remaining
         * time. It then queues the spoken start cue if voice is enabled.
         */
        private void start() {
        isPaused = false;
        isCanceled = false;
        long millisInFuture = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture,100) {
            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling both work by stopping the timer from inside its own tick,
                // so a stopped timer leaves timeRemaining at its last written value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are shown by truncation, so 9950 ms shows "9" and any value
                    // under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is counted in tenths of a second, so the full 10000 ms gives 100
                    // and 6400 ms gives 64. This assumes a bar maximum of 100.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // On completion the whistle and the spoken cue each play only if their setting is
                // enabled, and the bar is then emptied.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.man_m2_1);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase8ActivityEntreno2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The workout screen opens without a transition animation, and finishAffinity
                // closes this activity and the others below it in the task, so back does not
                // return to this countdown.
                finishAffinity();
            }
        }.start();
        // voz
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click is simulated so the resume happens only once. Going
        // through the continue button reuses start() with the saved time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. One stopped by a user
        // action, or one never started (timer null), stays stopped after onStart.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        // Same as the close button: cancel the countdown, close this screen and open the class
        // screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_8Activity.class));
    }

    // ADMOB ////////////////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner(){
        // Builds the ad request with the test device id above and loads it into the bottom banner;
        // the listener callbacks are empty.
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
        // The banner's resume, pause and destroy follow this activity's lifecycle. The null checks
        // guard against the view lookup in onCreate returning null.
        super.onResume();
        //bottom banner
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }
    @Override
    public void onPause() {
        super.onPause();
        //bottom banner
        if (mBottomBanner != null)
            mBottomBanner.pause();
       }
    @Override
    public void onDestroy() {
        super.onDestroy();
        //bottom banner
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

 //////////DialogMenu//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class DialogMenu {
        /**
         * Non-static inner class, so it can read the subscription preferences and start activities
         * through the enclosing activity. The constructor builds, wires and shows the dialog in
         * one step.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The upgrade button is hidden only when the monthly flag is true; the nested checks
            // repeat the same GONE state.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens a store developer page through ACTION_VIEW, leaving it to the system
                    // to choose the app that handles the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
