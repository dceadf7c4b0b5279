/*
 * Shows one workout day as a list of eight exercises, each with a title, a looping GIF from the
 * app assets and a fixed "35" seconds label, then runs a 10 second countdown that hands off to the
 * first exercise screen. The countdown timer, the click handlers and the lifecycle callbacks share
 * state through the isPaused, isCanceled and timeRemaining fields. A tick that sees either flag
 * set cancels its own timer, and the last live tick's remaining time is kept so the next start()
 * resumes from there. Subscription flags in a private preferences file decide whether a bottom
 * banner ad is loaded, and default preferences switch voice prompts and a whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.ClaseB_10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase10ActivityEntreno7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. The mode 0 passed
     * with it below is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate. Both start() and the pause button queue speech through
     * it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the share button, the exercise rows and onStop. Only start() clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back navigation and the exercise rows. Only start() clears it.
     * While either flag is true, the next tick cancels the timer, and onStop will not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the pre-workout countdown, starting at 10000 (10 seconds) and
     * overwritten on every live tick. For example, pausing after a tick reported 6400 makes the
     * next start() count down from 6400 instead of 10000.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a live countdown. onStart uses it once and then clears
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Registered with AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by key. A key that was never stored reads as false, so the user is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key_subscribe_Item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key_subscribe_Item, false);
    }

    public void saveSubscribeItemValueToPref(String key_subscribe_Item,
                                             boolean value) {
        // Writes a subscription flag with commit(), which writes synchronously; its boolean result
        // is not checked.
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key_subscribe_Item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        // Fills the header with a fixed image, a day title, a description and two muscle-group
        // labels.
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia9);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_12);

        TextView musculo_1 = findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_3);
        TextView musculo_2 = findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_4);

        //nombres de los ejercicios
        TextView text01 = findViewById(R.id.text01);
        // text01..text08, gif01..gif08 and layoutEjer01..08 must stay in the same exercise order,
        // so that each row's name, animation and detail screen describe one exercise.
        text01.setText(R.string.man_m3_1);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.barra_m3_15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.man_m3_5);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m3_9);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.man_m3_21);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.barra_m3_17);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.man_m3_11);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.barra_m3_8);

        //carga los gifs
        GifImageView ivGif01 = findViewById(R.id.gif01);
        // Each block reads a whole GIF asset into memory with IOUtils.toByteArray and hands the
        // bytes to the GifImageView. If an asset is missing or unreadable, the IOException is
        // swallowed: that row shows no animation and the remaining rows still load.
        try {
            InputStream inputStream = getAssets().open("man_m3_1.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif01.setBytes(bytes);
            ivGif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView ivGif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("barra_m3_15.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif02.setBytes(bytes);
            ivGif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView ivGif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("man_m3_5.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif03.setBytes(bytes);
            ivGif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView ivGif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("barra_m3_9.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif04.setBytes(bytes);
            ivGif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ivGif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("man_m3_21.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif05.setBytes(bytes);
            ivGif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView ivGif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("barra_m3_17.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif06.setBytes(bytes);
            ivGif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView ivGif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("man_m3_11.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif07.setBytes(bytes);
            ivGif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView ivGif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("barra_m3_8.gif");
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            ivGif08.setBytes(bytes);
            ivGif08.startAnimation();
        } catch (IOException ignored) {
        }

        TextView secs01 = findViewById(R.id.secs01);
        // These durations are fixed text and are not read by the countdown or any other code here.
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

        // Titles and descriptions are resolved once here and captured as final locals by the row
        // listeners below.
        final String titu01 = getString(R.string.man_m3_1);
        final String des01 = getString(R.string.Desc_man_m3_1);
        final String titu02 = getString(R.string.barra_m3_15);
        final String des02 = getString(R.string.Desc_barra_m3_15);
        final String titu03 = getString(R.string.man_m3_5);
        final String des03 = getString(R.string.Desc_man_m3_5);
        final String titu04 = getString(R.string.barra_m3_9);
        final String des04 = getString(R.string.Desc_barra_m3_9);
        final String titu05 = getString(R.string.man_m3_21);
        final String des05 = getString(R.string.Desc_man_m3_21);
        final String titu06 = getString(R.string.barra_m3_17);
        final String des06 = getString(R.string.Desc_barra_m3_17);
        final String titu07 = getString(R.string.man_m3_11);
        final String des07 = getString(R.string.Desc_man_m3_11);
        final String titu08 = getString(R.string.barra_m3_8);
        final String des08 = getString(R.string.Desc_barra_m3_8);

        // Opening a detail screen sets both flags, so a running countdown cancels on its next
        // tick. Because isCanceled is true, onStop will not set resumeOnStart, and the user
        // resumes from the kept timeRemaining by pressing continue.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m3_1.gif");
                // The detail screen receives a title, a description, a GIF asset name and a video
                // id string. The asset name must match a file loaded above.
                intent.putExtra("video", "HApp2x3oACg");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m3_15.gif");
                intent.putExtra("video", "2kt9o2PNYZ0");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m3_5.gif");
                intent.putExtra("video", "i4hJLPsjNgU");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m3_9.gif");
                intent.putExtra("video", "zQdnfZpEVho");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m3_21.gif");
                intent.putExtra("video", "v7aAWNSzuS8");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m3_17.gif");
                intent.putExtra("video", "Ty7tQLXEha4");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m3_11.gif");
                intent.putExtra("video", "HzSHOATeY6s");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10ActivityEntreno7.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m3_8.gif");
                intent.putExtra("video", "s9szaaMkMdY");
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, and the nested checks only run
        // inside that branch. When the monthly flag is false, the banner is loaded whatever the
        // biyearly and yearly flags hold.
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
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so it visibly
        // drains as the progress value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The second timer label shows the start text until the first live tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The TTS manager must be initialised with this activity before any initQueue call from
        // start() or the pause button.
        ttsManager.init(this);

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled stops a running countdown on its next tick and keeps onStop
                // from scheduling a resume. The activity then finishes and opens the day list
                // screen.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_10Activity.class));
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set here, so the countdown stops on its next tick. Because a
                // flag is set, onStop will not auto-resume when the chooser covers the screen, and
                // the user has to press continue.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView imageViewMenu = findViewById(R.id.buttonMenu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the instance does not
                // need to be kept.
                new DialogMenu(Clase10ActivityEntreno7.this);
            }
        });

        ImageView imageViewEditar = findViewById(R.id.buttonEditar);
        imageViewEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening settings changes neither flag. A running countdown keeps going until
                // onStop cancels it and marks it for resume, and onStart then restarts it.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Default preferences hold the "voz" (voice) and "pito" (whistle) toggles, and each counts
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue restarts the countdown from timeRemaining, whether it is the first run
                // or a resume after a pause.
                start();
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken pause prompt plays only when voice is enabled. Setting isPaused does
                // not stop the timer here; the timer cancels itself on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clears both flags, cancels any earlier timer so two never tick at once, and builds a new
     * timer from timeRemaining with 100 as its second argument.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled tick leaves timeRemaining and the labels at their last
                // values, so a later start() resumes from the last shown time.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds shown: 6400 ms displays "6", and 900
                    // ms displays "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is counted in tenths of a second: 10000 ms gives 100, 6400 ms gives
                    // 64 and 50 ms gives 0.
                    int progress = (int) ((millisUntilFinished) / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // At the end, the whistle plays if enabled, the first exercise's name is spoken if
            // voice is on, and the bar is emptied. Then the first exercise screen opens with no
            // transition animation, and finishAffinity closes this activity together with those
            // below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.man_m3_1);
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase10ActivityEntreno7.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        // The start prompt is queued after the timer has already been started, so speech and
        // countdown begin together.
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.start2);
            ttsManager.initQueue(tts);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click, so each stop and start pair resumes the countdown
        // at most once. The click runs start() through the continue button's listener.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown, with a timer created and neither flag set, is cancelled and
        // marked for resume. A countdown that is already paused or canceled stays stopped when the
        // activity returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button: it cancels the countdown and returns to the day list screen
        // instead of the previous back-stack entry.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase10ActivityEntreno7.this, ClaseB_10Activity.class));
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner.
     * The listener callbacks are empty, so load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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

    /**
     * An inner, non-static class, so its listeners can call the activity's startActivity and
     * preference helpers directly.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title bar must be removed before setContentView is called on the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the menu layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The Pro button is hidden when the monthly flag is set; otherwise it stays visible.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
            } else {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription screen, started from the application context.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the developer's store page through an ACTION_VIEW intent, which the
                    // system resolves to an app that can handle the URI.
                    Uri uri = Uri.parse(
                            "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy calls follow the activity lifecycle, as the
        // AdView API expects. The null checks cover any callback that runs before onCreate assigns
        // the banner.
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
}
