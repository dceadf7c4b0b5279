/*
 * Shows one workout day of eight exercises, each with a looping GIF, a name and a fixed 35-second
 * label, and runs a countdown of up to 10 seconds that opens MainActivity1 when it ends. onCreate
 * fills the views and wires the taps but starts no timer; the countdown begins only when the
 * continue button calls start(), which drives the helper CountDownTimer and saves the remaining
 * time on each tick. The isPaused and isCanceled flags are shared by every tap handler, the timer
 * callbacks and onStop/onStart, and they decide whether the running timer keeps going or is
 * resumed later. Subscription flags read from a private preference file decide whether the bottom
 * ad banner and the menu's upgrade button are shown, while the speech and whistle switches come
 * from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase13ActivityEntreno15 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription flags; it is separate from the
     * default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device, so ads served to that device are test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate; start(), the pause button and onFinish hand it text
     * only when the "voz" switch is on.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Default preferences, read for the "voz" switch that gates speech and the "pito" switch that
     * gates the whistle; both count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * isPaused halts the countdown at its next tick while keeping timeRemaining for a later
     * start(); isCanceled does the same and is also set when the screen is left. start() clears
     * both, and onStop uses them to tell whether a timer is actually running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starting and resume point of the countdown, overwritten on every tick; it is never reset, so
     * a paused timer continues from the last tick's value.
     */
    private long timeRemaining = 10000; // 10 seconds
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts it once and
     * then clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Opened through the application context with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item code has never been stored, so a device with no saved purchase
     * is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemCode) {
        return getPreferenceObject().getBoolean(itemCode, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemCode, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemCode, value);
        editor.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not recreate the activity and lose the
        // timer fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia20);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_15);

        TextView musculo_1 = findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_7);
        TextView musculo_2 = findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_6);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.man_m7_34);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.barra_m7_12);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_17);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.man_m6_13);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.man_m6_7);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.barra_m6_9);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.barra_m6_10);

        // Each GIF is read whole from the app assets into a byte array and started; an IOException
        // is swallowed, leaving that view blank. The same asset names are passed later as the
        // "gif" extra to DetailActCls.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("man_m7_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("man_m7_34.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("barra_m7_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("barra_m7_17.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("man_m6_13.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("man_m6_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("barra_m6_9.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("barra_m6_10.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // The 35 shown per exercise is display text only; the countdown in start() uses
        // timeRemaining, not these values.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        // Resolved once here and captured by the click listeners below, so each listener sends the
        // title and description that match its row.
        final String titulo01 = getString(R.string.man_m7_1);
        final String desc_01 = getString(R.string.Desc_man_m7_1);
        final String titulo02 = getString(R.string.man_m7_34);
        final String desc_02 = getString(R.string.Desc_man_m7_34);
        final String titulo03 = getString(R.string.barra_m7_12);
        final String desc_03 = getString(R.string.Desc_barra_m7_12);
        final String titulo04 = getString(R.string.barra_m7_17);
        final String desc_04 = getString(R.string.Desc_barra_m7_17);
        final String titulo05 = getString(R.string.man_m6_13);
        final String desc_05 = getString(R.string.Desc_man_m6_13);
        final String titulo06 = getString(R.string.man_m6_7);
        final String desc_06 = getString(R.string.Desc_man_m6_7);
        final String titulo07 = getString(R.string.barra_m6_9);
        final String desc_07 = getString(R.string.Desc_barra_m6_9);
        final String titulo08 = getString(R.string.barra_m6_10);
        final String desc_08 = getString(R.string.Desc_barra_m6_10);

        // Every exercise row opens DetailActCls with its title, description, GIF asset name and a
        // video identifier. Setting isPaused and isCanceled first makes a running countdown stop
        // at its next tick and keeps onStop from scheduling an automatic restart, so after
        // returning the user must press continue, which resumes from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo01);
                i.putExtra("desc", desc_01);
                i.putExtra("gif", "man_m7_1.gif");
                i.putExtra("video", "yqgVG9zGJmY");
                startActivity(i);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo02);
                i.putExtra("desc", desc_02);
                i.putExtra("gif", "man_m7_34.gif");
                i.putExtra("video", "LyRT_si_a7k");
                startActivity(i);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo03);
                i.putExtra("desc", desc_03);
                i.putExtra("gif", "barra_m7_12.gif");
                i.putExtra("video", "5pr-9FUZFX0");
                startActivity(i);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo04);
                i.putExtra("desc", desc_04);
                i.putExtra("gif", "barra_m7_17.gif");
                i.putExtra("video", "2U73BepNO-I");
                startActivity(i);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo05);
                i.putExtra("desc", desc_05);
                i.putExtra("gif", "man_m6_13.gif");
                i.putExtra("video", "eYD9KZj9yP8");
                startActivity(i);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo06);
                i.putExtra("desc", desc_06);
                i.putExtra("gif", "man_m6_7.gif");
                i.putExtra("video", "AETP48Un85M");
                startActivity(i);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo07);
                i.putExtra("desc", desc_07);
                i.putExtra("gif", "barra_m6_9.gif");
                i.putExtra("video", "GPAhm5A-am4");
                startActivity(i);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase13ActivityEntreno15.this, DetailActCls.class);
                i.putExtra("titulo", titulo08);
                i.putExtra("desc", desc_08);
                i.putExtra("gif", "barra_m6_10.gif");
                i.putExtra("video", "2UcTzFrPGJ0");
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only when the monthly item flag is true is the banner hidden; otherwise
        // setUpBottomBanner requests an ad.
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

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value empties the bar from the opposite
        // side; progress is set in tenths of a second, for example 100 with the full 10 seconds
        // left.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first tick clears it.
        textView2.setText((R.string.start));

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // isCanceled makes a running timer cancel itself on its next tick instead of
                // running on after this screen closes.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_13Activity.class));

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only isPaused is set, so the countdown halts while the share chooser is open and
                // the continue button resumes it from timeRemaining.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so the created
                // object is not kept.
                new DialogMenu(Clase13ActivityEntreno15.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        ImageView pausa = findViewById(R.id.pausa);
        // Also triggered from onStart through performClick when onStop interrupted a running
        // countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause text only if the "voz" switch is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak1);
                }
                // The timer is not cancelled here; its next onTick sees the flag and cancels, with
                // timeRemaining already saved by the tick before.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    private void start() {
        //Start or Continue the timer
        isPaused = false;
        // Clearing both flags lets a timer that was paused, or stopped by leaving for a detail
        // screen, run again.
        isCanceled = false;

        // Remaining time in milliseconds
        long milliseconds = timeRemaining;
        // The countdown runs from timeRemaining in 100 ms steps and is kept in countDownTimer, so a
        // new start cancels the old one first. Pausing or cancelling only sets a flag, and the
        // running timer stops itself on its next tick. That can be up to 100 ms after the flag is
        // set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Checked on every tick; once either flag is set the timer cancels itself and
                // timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //displaying the timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: with 7350 ms left the label shows 7 through integer division and
                    // the bar is set to 73. The second label is emptied so the start prompt
                    // disappears once counting starts.
                    textView2.setText("");
                    // Progress in tenths of a second
                    int progress = (int) ((millisUntilFinished) / 100);

                    // Update the progress bar
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Plays the whistle when "pito" is on or unset, then, if "voz" is on or unset,
                // hands the man_m7_1 exercise name to the TTS manager.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak1 = getResources().getString(R.string.man_m7_1);
                    ttsManager.initQueue(toSpeak1);
                }

                // Reset the progress bar
                progressBar.setProgress(0);
                // MainActivity1 is started before finishAffinity, and the zero-animation
                // transition makes the handover look immediate. finishAffinity closes this
                // activity and those below it in the task with the same affinity, so back does not
                // return here.
                Intent i = new Intent(Clase13ActivityEntreno15.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Runs on every start(), including the automatic restart from onStart, so the start prompt
        // is spoken again on each resume.
        if (sharedPref.getBoolean("voz", true)) {
            final String toSpeak1 = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeak1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // resumeOnStart is cleared before performClick so the restart happens only once; the click
        // runs start(), which clears the flags and counts on from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted. A timer that was never
        // created, was paused, or was cancelled by leaving the screen is left alone and is not
        // restarted later. Setting isPaused makes the stopped state match a manual pause until
        // onStart resumes it.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the close button: marks the countdown cancelled, closes this screen and opens
        // ClaseB_13Activity instead of the default back behaviour.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_13Activity.class));
    }

    //====================================== ADS ======================================
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the banner;
        // both listener callbacks are empty.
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
        // mBottomBanner is assigned in onCreate even when hidden, so these forwards run for
        // subscribers too; the null check covers a layout that has no banner view.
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
     * An inner class so its listeners can call the activity's startActivity and preference
     * helpers; the whole dialog is built and shown inside the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replaces the window background with a transparent one, so the cuadro_dialogo_menu
            // layout alone gives the dialog its look.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // As with the banner, the upgrade button is hidden only when the monthly flag is true;
            // otherwise it stays visible and opens SubsActivity.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(i);
                }
            });

            // Shown last, after every view is set up; because it is cancelable, back dismisses it
            // as well as the close button.
            dialog.show();
        }

    }

}
